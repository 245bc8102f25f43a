/*
 * Builds the form for publishing a notification to a member-card group: the layout is inflated
 * into the operation container, the buttons are wired, and most clicks are routed through one
 * onClick. Choosing a group fetches the card kinds on a worker thread and fills the option box,
 * whose selection returns through finishSelect and starts a member count lookup. Publishing first
 * asks for confirmation in the message box; its confirm button comes back to onClick, which
 * validates the input and saves on a worker thread. After a successful save the data view is
 * refreshed, the module switches to the detail view and the form is reset. An optional image is
 * uploaded by setParams, and its server path is held in path until publish, removal or reset.
 */
package com.elnolin.eatery.carddesk.notification;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.card.remote.INotificationService;
import com.elnolin.eatery.card.utils.ThreadUtils;
import com.elnolin.eatery.card.vo.NameItemVO;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.carddesk.CardApplication;
import com.elnolin.eatery.carddesk.ISingleSelect;
import com.elnolin.eatery.carddesk.IView;
import com.elnolin.eatery.carddesk.R;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.elnolin.eatery.carddesk.alipay.BaseHelper;
import com.elnolin.eatery.carddesk.common.InfoBox;
import com.elnolin.eatery.carddesk.common.MessageBox;
import com.elnolin.eatery.carddesk.common.OptionBox;
import com.elnolin.eatery.carddesk.common.ProgressBox;
import com.elnolin.eatery.carddesk.item.AbstractSingleItem;
import com.elnolin.eatery.carddesk.module.NotificationModule;
import com.elnolin.eatery.carddesk.util.FileUtil;
import com.elnolin.eatery.carddesk.util.UUIDGenerator;
import com.elnolin.eatery.reserve.bo.Notification;
import com.elnolin.eatery.card.utils.Assert;

import java.io.File;

/**
 * 通知公告页面
 */
public class NotificationPublishView implements IView, OnClickListener, ISingleSelect {
	private CardApplication application;
	private FrameLayout operContainer;
	private View notificationPublishView;  //通知公告主界面
	private EditText notificationTitleInput;
	private EditText  notificationContentInput;
	private Button notificationGroupBtn;
	private Button cancelBtn;
	private Button publishBtn;
	private ProgressBar progressBar;
	private LayoutInflater inflater;
	private Platform platform;
	private MainActivity context;
	private NotificationModule notificationModule;
	
	private ObjectMapper objectMapper;
	
	private OptionBox optionBox;
	private MessageBox messageBox;
	private ProgressBox progressBox;
	private IExceptionHandler exceptionHandler;
	private InfoBox infoBox;
	private INotificationService notificationService;
	/**
	 * 可发消息的会员卡群组ID
	 */
	private String kindCardId;
	/**
	 * 可发消息的会员卡群组名称
	 */
	private String kindCardName;
	/**
	 * Shows the member count for the chosen group, and the placeholder "****" after reset.
	 */
	private TextView numTxt;
	
	/**
	 * Built anew by each publish and then read by the worker thread that saves it.
	 */
	private Notification notification;
	
	/**
	 * Must be set through setNotificationDataView before a publish succeeds, because the success
	 * path calls initDataView on it.
	 */
	private NotificationDataView notificationDataView;
	
	public Button addImage;
	public View removeImage;
	public FrameLayout showImageContainer;
	public ImageView showImageView;
	//服务器存储图片的路径
	private String path;
	private final static int PIC_CAMERA=1;
	/**
	 * Request code passed with the gallery intent, so the activity can tell this result apart in
	 * its result callback.
	 */
	private final static int PIC_LOCAL=2;
	
	/**
	 * The helpers come from the platform and from the application's box register, and init runs
	 * last, so the view is already inflated and attached when the constructor returns.
	 */
	public NotificationPublishView (CardApplication application, Platform platform, MainActivity context, LayoutInflater inflater, FrameLayout operContainer, NotificationModule notificationModule) {
		this.application = application;
		this.platform = platform;
		this.context = context;
		this.inflater = inflater;
		this.operContainer = operContainer;
		this.notificationModule = notificationModule;
		
		objectMapper = platform.getObjectMapper();
		messageBox = application.getMainBoxRegister().getMessageBox();
		progressBox = application.getMainBoxRegister().getProgressBox();
		optionBox = application.getMainBoxRegister().getOptionBox();
		exceptionHandler = platform.getExceptionHandler();
		infoBox = application.getMainBoxRegister().getInfoBox();
		
		notificationService = platform.getBeanFactory().getBean(INotificationService.class);
		
		init();
	}

	
	@Override
	public void init() {
		initMainView();
		initButtonEvent();
	}
	
	@Override
	public void initMainView() {
		// Inflated without a parent and then added explicitly, so each construction adds one more
		// copy of the layout to operContainer.
		notificationPublishView = inflater.inflate(R.layout.notification_publish_view, null);
		operContainer.addView(notificationPublishView);
		
		notificationTitleInput = (EditText)notificationPublishView.findViewById(R.id.input_title_notification);
		notificationContentInput = (EditText)notificationPublishView.findViewById(R.id.input_content_notification);
		notificationGroupBtn = (Button)notificationPublishView.findViewById(R.id.btn_group_notification);
		cancelBtn = (Button)notificationPublishView.findViewById(R.id.btn_cancel);
		publishBtn = (Button)notificationPublishView.findViewById(R.id.btn_publish);
		numTxt = (TextView)notificationPublishView.findViewById(R.id.txt_num);
		progressBar = (ProgressBar)notificationPublishView.findViewById(R.id.progress_bar);
		addImage=(Button)notificationPublishView.findViewById(R.id.add_image);
		removeImage=notificationPublishView.findViewById(R.id.remove_image);
		showImageView=(ImageView)notificationPublishView.findViewById(R.id.image_show);
		showImageContainer=(FrameLayout)notificationPublishView.findViewById(R.id.image_show_container);
	}
	
	private void initButtonEvent() {
		notificationGroupBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		publishBtn.setOnClickListener(this);
		addImage.setOnClickListener(this);
		// A view holds only one click listener, so this picker listener replaces the one set just
		// above, and addImage clicks never reach onClick.
		addImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					Intent intent = new Intent();
					//指定开启系统相册的Action  
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// The picked image comes back to MainActivity's activity result handling under
					// the PIC_LOCAL request code.
					context.startActivityForResult(intent,PIC_LOCAL);
				}
				else{
					// The picker opens only while external storage is mounted.
					Toast.makeText(context,
							 context.getString(R.string.MULTI_000021), Toast.LENGTH_LONG)
							.show();
					
				}
			}
		});
		removeImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing path here means a later publish sends no image.
				showImageView.setImageBitmap(null);
				removeImage.setVisibility(View.INVISIBLE);
				showImageContainer.setVisibility(View.GONE);
				path=null;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		try {
			// The cast assumes that every view sent here is a Button: the group, cancel and
			// publish buttons and the message box confirm button.
			Button btn = (Button)v;
			if (btn==notificationGroupBtn) {
				// Registers this view as the selection callback before the fetch; the UI-thread
				// block in showKindCard registers it again before the box is shown.
				optionBox.init(this);
				showKindCard();
			} else if (btn==cancelBtn) {
				notificationModule.switchToDetailView();
			} else if (btn==publishBtn) {
				publishNotification();
			} else if (btn==messageBox.getConfrimBtn()) {
				messageBox.hide();
				doPublishNotification();
			}
		} catch (Throwable t) {
			// Every failure raised in these branches, including failed input checks during
			// publish, is passed to the exception handler.
			exceptionHandler.handlerException(t);
		}
		
	}
	
	private void showKindCard() {
		ThreadUtils.run(new Runnable() {
			
			@Override
			public void run() {
				try {
					progressBox.show();
					
					RemoteResult remoteResult = notificationService.getKindCard(true);
					
					if (remoteResult != null && remoteResult.isSuccess()) {
						// The result data is parsed as a JSON array of NameItemVO.
						final NameItemVO[] kindCardVOs = objectMapper.readValue(remoteResult.getData(), NameItemVO[].class);
						if (kindCardVOs!=null && kindCardVOs.length >0) {
							context.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// kindCardId is null until a group has been chosen once.
									optionBox.initDataView(kindCardVOs, kindCardId, context.getString(R.string.group_notification));
									optionBox.init(NotificationPublishView.this);
									optionBox.show();
								}
							});
						} else {
							// An empty list produces a tip, while a failed or null result shows
							// nothing and only hides the progress box.
							infoBox.show(context.getString(R.string.tip), context.getString(R.string.no_kindcard_choose), (short) 2);
						}
					}
					progressBox.hide();
				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}

	@Override
	public void finishSelect(final AbstractSingleItem singleItem) {
		// The name becomes the button label, and the id both drives the count lookup and is later
		// required by the publish check.
		kindCardName = singleItem.getItemName();
		notificationGroupBtn.setText(singleItem.getItemName());
		kindCardId = singleItem.getItemId();
		showNotificationCount(kindCardId);
	}
	
	private void showNotificationCount(final String kindCardId) {
		// The progress bar is shown on the UI thread before the worker starts and hidden again
		// once the reply arrives (a failed one leaves the count as it was) or the call throws.
		progressBar.setVisibility(View.VISIBLE);
		ThreadUtils.run(new Runnable() {
			@Override
			public void run() {
				try {
					final RemoteResult remoteResult = notificationService.getNotificationCount(kindCardId);
					if (remoteResult != null && remoteResult.isSuccess()) {
						context.runOnUiThread(new Runnable() {
							public void run() {
								// The count is shown exactly as the server returns it, and
								// String.valueOf turns a null value into the text "null".
								String numCard = remoteResult.getData();
								progressBar.setVisibility(View.INVISIBLE);
								numTxt.setText(String.valueOf(numCard));
							}
						});
						
					} else {
						context.runOnUiThread(new Runnable() {
							public void run() {
								progressBar.setVisibility(View.INVISIBLE);
							}
						});
					}
				} catch (final Throwable t) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.INVISIBLE);
						}
						
					});
					
					exceptionHandler.handlerException(t);
				}
			}
		});
	}
	
	private void publishNotification() {
		// Only asks for confirmation; the actual save waits until the confirm button fires
		// onClick.
		messageBox.show(context.getString(R.string.tip), context.getString(R.string.sure_to_publish));
		messageBox.setConfirmListener(this);
	}
	
	private void doPublishNotification() {
		// String.valueOf turns the Editable into its current text.
		String title = String.valueOf(notificationTitleInput.getText());
		String content = String.valueOf(notificationContentInput.getText());
		
		// Checked in order: title, then content, then group, each with its own prompt message.
		Assert.isNotBlank(title, context.getString(R.string.please_input_title));
		Assert.isNotBlank(content, context.getString(R.string.please_input_content));
		Assert.isNotBlank(kindCardId, context.getString(R.string.please_select_kindcard));
		
		notification = new Notification();
		notification.setName(title);
		notification.setMemo(content);
		notification.setKindCardId(kindCardId);
		notification.setKindCardName(kindCardName);
		
		// The entity and operator ids are taken from the platform at publish time, not stored in
		// the form.
		notification.setEntityId(platform.getEntityId());
		notification.setOpUserId(platform.getOpUserId());
		
		ThreadUtils.run(new Runnable() {
			
			@Override
			public void run() {
				try {
					progressBox.show();
					
					// path is null when no image was uploaded or when the image was removed.
					RemoteResult remoteResult = notificationService.saveNotifications(notification, path);
					if (remoteResult != null && remoteResult.isSuccess()) {
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// The data view is refreshed first, then the module switches
									// views, then the form is cleared, all on the UI thread.
									notificationDataView.initDataView();
									notificationModule.switchToDetailView();
									reset();
								} catch (Throwable t) {
									exceptionHandler.handlerException(t);
								}
							}
						});
					}
					progressBox.hide();
				} catch (Throwable t) {
					exceptionHandler.handlerException(t);
				}
			}
		});
	}
	
	@Override
	public void setVisibility(int visibility) {
		notificationPublishView.setVisibility(visibility);
	}
	
	public void setNotificationDataView(NotificationDataView notificationDataView) {
		this.notificationDataView = notificationDataView;
	}
	
	/**
	 * Clears the inputs, the group label and the image state; the layout stays attached to its
	 * container.
	 */
	public void reset() {
		numTxt.setText("****");
		notificationTitleInput.setText(null);
		notificationGroupBtn.setText(null);
		notificationContentInput.setText(null);
		path=null;
		showImageContainer.setVisibility(View.GONE);
		removeImage.setVisibility(View.GONE);
		showImageView.setImageBitmap(null);
	}
 
	/* 图片设置
	 */
	private ProgressDialog mProgress = null;
	/**
	 * Shows a progress dialog, uploads the file on a new thread and posts the outcome to a
	 * Handler. That Handler is bound to the looper of the calling thread, so this method must be
	 * called on the UI thread for the view updates in handleMessage to be allowed.
	 */
	public void setParams(final Bitmap bitmap,final File filePath) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 with a path means the upload succeeded: the bitmap is shown, the remove
				// button appears and the server path is kept for publish.
				if(msg.what==1){
					if(msg.obj==null){
						
						infoBox.show(context.getString(R.string.tip), context.getString(R.string.MULTI_000022), (short) 2);
					}else{
						closeProgress();
						showImageView.setImageBitmap(bitmap);
						removeImage.setVisibility(View.VISIBLE);
						path=(String)msg.obj;
					}
				}
				else {
					// what -1 covers both a false upload result, where obj is null, and an
					// exception, where obj holds the exception.
					if(msg.what==-1||msg.obj==null){	
						closeProgress();
						infoBox.show(context.getString(R.string.tip), context.getString(R.string.MULTI_000022), (short) 2);
					}
				}
			
			}
		};

		mProgress = BaseHelper.showProgress(context, null, context.getString(R.string.MULTI_000023),
				false, true);
		
		new Thread() {
			public void run() {
			// Only a file that exists is uploaded.
			if(filePath!=null&&filePath.exists()){
					Message msg = new Message();
					try {
							
							
							String id = UUIDGenerator.randomUUID().toString();
							// For entity E1 and id abc, the server path is
							// E1/notification/abc.png.
							String path = application.getPlatform().getEntityId() + "/notification/" + id
									+ ".png";
							
							// The Boolean result is auto-unboxed by the if test below.
							Boolean res = FileUtil.uploadFile(filePath,
									application.getPlatform().getFileUrl(),path);
	
							if (res) {
								
								msg.what = 1;
								msg.obj = path;
							}
							else{
								msg.what = -1;
								msg.obj = null;
							}
					}catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
					}
			}
		}.start();

	}

	/**
	 * Nulls the dialog after dismissing it, so a second call does nothing.
	 */
	private void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
