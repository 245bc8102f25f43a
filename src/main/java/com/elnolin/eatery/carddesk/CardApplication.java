/*
 * Application subclass that builds the shared Platform at startup. It wires a lenient Jackson
 * ObjectMapper, an exception handler and a message display into the platform, loads the saved
 * server URL from shared preferences, and registers a MobileBeanFactory. A later call to
 * registeMainBoxRegister hands the info and progress boxes of the main screen to the display and
 * the handler. onTerminate releases the VolleyTool instance.
 */
package com.elnolin.eatery.carddesk;

import android.app.Application;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.ExceptionHandler;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.utils.ShareUtils;
import com.elnolin.eatery.carddesk.common.MainBoxRegister;
import com.elnolin.eatery.carddesk.context.MobileBeanFactory;
import com.elnolin.eatery.carddesk.message.CardMessageDisplay;
import com.elnolin.eatery.carddesk.volleycache.VolleyTool;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CardApplication extends Application {

    private Platform platform;
    private ObjectMapper objectMapper;
    private IExceptionHandler exceptionHandler;
    private CardMessageDisplay messageDisplay;
    private SharedPreferences sp;

    private MainBoxRegister mainBoxRegister;

    @Override
    public void onCreate() {
        super.onCreate();
        platform = new Platform();

        objectMapper = new ObjectMapper();
        // Unknown JSON properties are skipped instead of failing deserialization.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Locale.ENGLISH keeps month names and AM/PM markers in English whatever the device
        // locale.
        objectMapper.setDateFormat(new SimpleDateFormat("MMM d, yyyy h:mm:ss aaa", Locale.ENGLISH));

        exceptionHandler = new ExceptionHandler();
        messageDisplay = new CardMessageDisplay();

        exceptionHandler.setMessageDisplay(messageDisplay);

        platform.setExceptionHandler(exceptionHandler);
        platform.setObjectMapper(objectMapper);

        // sp must be loaded before initServerRootUrl, which reads from it; a missing server root
        // gives an empty string.
        sp = ShareUtils.getSP(Constants.APP_NAME, this);
        initServerRootUrl();
        initMobileBeanFactory();
    }

    private void initServerRootUrl() {
        platform.setServerUrl(ShareUtils.getValue(sp, Constants.SERVER_ROOT_URL, ""));
    }

    private void initMobileBeanFactory() {
        // The factory takes the platform, the mapper and this application, so it has to run after
        // they are set up above.
        platform.registBeanFactory(new MobileBeanFactory(this.platform, objectMapper, this));
    }

    public Platform getPlatform() {
        return platform;
    }

    public MainBoxRegister getMainBoxRegister() {
        return mainBoxRegister;
    }

    /**
     * getMainBoxRegister returns null until this runs; passing null throws a NullPointerException
     * at getInfoBox.
     */
    public void registeMainBoxRegister(MainBoxRegister mainBoxRegister) {
        this.mainBoxRegister = mainBoxRegister;
        messageDisplay.setInfoBox(mainBoxRegister.getInfoBox());
        exceptionHandler.setProgressBox(mainBoxRegister.getProgressBox());
    }

    @Override
    public void onTerminate() {
        VolleyTool.getInstance(this).release();
        super.onTerminate();
    }
}
