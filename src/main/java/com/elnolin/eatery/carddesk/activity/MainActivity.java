/*
 * Runs the whole card-desk screen from one activity. onCreate registers the box register with the
 * application, then builds the login and main modules on one shared container and shows the login.
 * Card-reader keystrokes collect in a hidden scan field; Enter hands the text, with the tag last
 * set by scanBtnGetFocus(short), to MainModule.cardInput. login and logout swap which module is
 * visible, and a picked image comes back through onActivityResult to MainModule.setParams.
 */
package com.elnolin.eatery.carddesk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elnolin.eatery.card.Constants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.utils.ShareUtils;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.common.MainBoxRegister;
import com.elnolin.eatery.carddesk.module.LoginModule;
import com.elnolin.eatery.carddesk.module.MainModule;
import com.elnolin.eatery.carddesk.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * The only activity. It owns the global container that every module and popup box is added to,
 * switches between the login screen and the main screen, and receives the card reader's input.
 */
public class MainActivity extends Activity {

    /**
     * Request code of the picture picker opened by NotificationPublishView.
     */
    private static final int PIC_LOCAL = 2;

    /**
     * Taken from the application in onCreate; only its exception handler is used here.
     */
    private Platform platform;

    /**
     * Both live as long as the activity and draw into the same container; only one is visible at a
     * time.
     */
    private LoginModule loginModule;
    private MainModule mainModule;

    /**
     * The card reader is a keyboard wedge: it types the card number and then Enter into the
     * focused view, which is this field whenever scanBtnGetFocus has been called.
     */
    private EditText scanInput;
    /**
     * Tag given with the last scanBtnGetFocus(short). MainModule.cardInput uses it to pick the
     * view that receives the card number.
     */
    private short scanTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoginModule looks up the use-guide views on this activity, so the content view must be
        // set before it is built.
        setContentView(R.layout.activity_main);

        // The cast throws ClassCastException unless the application object is a CardApplication.
        CardApplication application = (CardApplication) getApplication();
        platform = application.getPlatform();
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout globalContainer = (FrameLayout) findViewById(R.id.global_container);
        scanInput = (EditText) findViewById(R.id.scan_input);

        // Every module and box asks the application for the register in its constructor, so it
        // is registered before any of them is built.
        MainBoxRegister mainBoxRegister = new MainBoxRegister(application, this, inflater, globalContainer);
        application.registeMainBoxRegister(mainBoxRegister);

        loginModule = new LoginModule(application, platform, this, inflater, globalContainer);
        mainModule = new MainModule(application, platform, this, inflater, globalContainer);
        // Card numbers that no module takes go to the card login.
        mainModule.setLoginModule(loginModule);

        // The login screen shows first.
        mainModule.setVisibility(View.INVISIBLE);
        loginModule.setVisibility(View.VISIBLE);

        initScanInput();
        // Focus goes to the scan field at once, so a card can be read on the login screen.
        scanBtnGetFocus();
    }

    private void initScanInput() {
        // The reader types into the field, so the on-screen keyboard must not open for it.
        scanInput.setShowSoftInputOnFocus(false);
        scanInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    // Digits and letters are typed into the field by the EditText itself.
                    return false;
                }
                // Enter ends the card number. Both its down and up events are consumed so that
                // focus stays on the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The field holds everything typed since the last Enter; trim drops
                    // surrounding spaces.
                    String code = String.valueOf(scanInput.getText()).trim();
                    // Cleared before the dispatch, so the next card starts from an empty field
                    // even if this one fails.
                    scanInput.setText("");
                    // e.g. the reader types 12345 then Enter: the down event passes "12345" here,
                    // and the up event is only consumed.
                    cardInput(code);
                }
                return true;
            }
        });
    }

    private void cardInput(String code) {
        try {
            // scanTag is 0 until scanBtnGetFocus(short) first sets it, since a short field starts
            // at zero.
            mainModule.cardInput(code, scanTag);
        } catch (Throwable t) {
            // The card login reads the saved shop type on this thread and throws when no
            // merchant has logged in yet.
            platform.getExceptionHandler().handlerException(t);
        }
    }

    /**
     * Called by LoginModule from a worker thread once the platform holds the logged-in user.
     */
    public void login() {
        // This runs on a worker thread, so the view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loginModule.setVisibility(View.INVISIBLE);
                    mainModule.setVisibility(View.VISIBLE);
                    // Puts the user's name on the logout button, then opens the first module
                    // the user may use.
                    mainModule.initDataView();
                    mainModule.reset();
                } catch (Throwable t) {
                    // Errors are reported from inside the posted Runnable, since nothing outside
                    // it sees them.
                    platform.getExceptionHandler().handlerException(t);
                }
            }
        });
    }

    /**
     * Called by MainModule on the UI thread after the logout was confirmed.
     */
    public void logout() {
        mainModule.setVisibility(View.INVISIBLE);
        loginModule.setVisibility(View.VISIBLE);
        // A password that was not to be remembered leaves with the user.
        if (StringUtils.isBlank(ShareUtils.getValue(ShareUtils.getSP(Constants.APP_NAME, this), "recordedPwd"))) {
            loginModule.clearPwd();
        }
        // Card login works again once the scan field has focus.
        scanBtnGetFocus();
    }

    /**
     * Gives the scan field focus and remembers which view asked for the card number.
     */
    public void scanBtnGetFocus(short tag) {
        // The tag is stored before focus moves, so the card read that follows is routed by it.
        this.scanTag = tag;
        scanBtnGetFocus();
    }

    /**
     * Gives the scan field focus without changing the remembered tag.
     */
    public void scanBtnGetFocus() {
        scanInput.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code or an empty result is ignored.
        if (requestCode == PIC_LOCAL && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // The upload needs a readable file, so the picked image is copied to the cache
                // directory first; the preview is decoded from that copy.
                File file = copyToCache(data.getData());
                // decodeFile returns null for a file it cannot decode; that null goes on to
                // setParams as it is.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                mainModule.setParams(bitmap, file);
            } catch (Throwable t) {
                platform.getExceptionHandler().handlerException(t);
            }
        }
    }

    private File copyToCache(Uri uri) throws Exception {
        // A fixed name, so each pick overwrites the copy from the last one.
        File file = new File(getCacheDir(), "picked_image");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        // Both streams are closed even when the copy throws; the exception then reaches
        // onActivityResult's handler.
        try {
            FileUtil.copy(in, out);
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
