/*
 * Builds one instance of each remote service plus the print service when constructed, and hands
 * them out by interface class. The constructor creates a single RemoteCall from the platform and
 * object mapper, and the six remote services all share it. initBean then constructs every service
 * and registers it under its interface in a HashMap. getBean looks a bean up by that exact class
 * key. The fields and remoteCall must be set before initBean runs, because every service is built
 * from them.
 */
package com.elnolin.eatery.carddesk.context;

import android.app.Application;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.BeanFactory;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.print.IPrintService;
import com.elnolin.eatery.card.print.impl.PrintServiceImpl;
import com.elnolin.eatery.card.remote.ICardService;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.remote.IExchangeService;
import com.elnolin.eatery.card.remote.INotificationService;
import com.elnolin.eatery.card.remote.IRechargeService;
import com.elnolin.eatery.card.remote.ISystemService;
import com.elnolin.eatery.card.remote.impl.CardServiceImpl;
import com.elnolin.eatery.card.remote.impl.CustomerServiceImpl;
import com.elnolin.eatery.card.remote.impl.ExchangeServiceImpl;
import com.elnolin.eatery.card.remote.impl.NotificationServiceImpl;
import com.elnolin.eatery.card.remote.impl.RechargeServiceImpl;
import com.elnolin.eatery.card.remote.impl.SystemServiceImpl;
import com.elnolin.eatery.card.remote.utils.IRemoteCall;
import com.elnolin.eatery.card.remote.utils.RemoteCall;
import com.elnolin.rerp.exception.BizException;

import java.util.HashMap;
import java.util.Map;

public class MobileBeanFactory implements BeanFactory {

	private Platform platform;
	private ObjectMapper objectMapper;
	private Application application;
	//service
	private ISystemService systemService;
	private ICustomerService customerService;
	private IRechargeService rechargeService;
	private INotificationService notificationService;
	private IExchangeService exchangeService;
	private ICardService cardService;
	private IPrintService printService;

	private IRemoteCall remoteCall;

	/**
	 * Keyed by interface class with exact equality, so asking for an implementation class or a
	 * parent interface throws even though a matching bean exists.
	 */
	private Map<Class, Object> beanRegist;

	public MobileBeanFactory(Platform platform, ObjectMapper objectMapper, Application application) {
		super();
		this.platform = platform;
		this.objectMapper = objectMapper;
		beanRegist = new HashMap<Class, Object>();
		// Must come before initBean, since every remote service receives this instance;
		// application is likewise set before initBean because the print service needs it.
		remoteCall = new RemoteCall(platform, objectMapper);
		this.application = application;
		initBean();
	}

	/* (non-Javadoc)
	 * @see com.elnolin.eatery.card.BeanFactory#getBean(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getBean(Class<T> clazz) {
		// An unknown class throws BizException naming the class instead of returning null; a null
		// clazz reaches clazz.getName() and throws NullPointerException.
		if (!beanRegist.containsKey(clazz)) {
			throw new BizException("class not regist. class = " + clazz.getName());
		}
		// The unchecked cast holds because registBean's type parameter ties each key Class<T> to a
		// bean of type T.
		return (T) beanRegist.get(clazz);
	}

	/**
	 * 初始化各类Bean
	 */
	public void initBean() {
		//init bean
		systemService = new SystemServiceImpl(platform, remoteCall, objectMapper);
		// Every remote service gets the same platform, remoteCall and objectMapper instances, so
		// they share one remote-call setup.
		customerService = new CustomerServiceImpl(platform, remoteCall, objectMapper);
		rechargeService = new RechargeServiceImpl(platform, remoteCall, objectMapper);
		notificationService = new NotificationServiceImpl(platform, remoteCall, objectMapper);
		exchangeService = new ExchangeServiceImpl(platform, remoteCall, objectMapper);
		cardService = new CardServiceImpl(platform, remoteCall, objectMapper);
		// The print service takes the Application instead of the remote call.
		printService = new PrintServiceImpl(platform, application);
		
		//regist
		registBean(ISystemService.class, systemService);
		// Registration order does not matter; only the interface keys do.
		registBean(ICustomerService.class, customerService);
		registBean(INotificationService.class, notificationService);
		registBean(IRechargeService.class, rechargeService);
		registBean(ICardService.class, cardService);
		registBean(IExchangeService.class, exchangeService);
		registBean(IPrintService.class, printService);
		
	}

	/**
	 * HashMap.put replaces any bean already under the key, so calling the public initBean again
	 * swaps all seven registrations for new instances.
	 */
	protected <T> void registBean(Class<T> clazz, T bean) {
		beanRegist.put(clazz, bean);
	}
}
