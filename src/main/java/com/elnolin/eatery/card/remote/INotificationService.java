package com.elnolin.eatery.card.remote;

import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.reserve.bo.Notification;

/**
 * getKindCard and getAttachment here have the same signatures and return type as the ones in
 * ICardService. One class can implement both interfaces with a single method for each.
 */
public interface INotificationService {
	/**
	 * 加载通知信息
	 * 
	 * @param pageSize
	 * @param pageNo
	 * @return
	 */
	public RemoteResult getNotifications(int pageSize, int pageNo) throws Exception;

	/**
	 * 保存通知
	 * 
	 * @param notification
	 * @param filePath
	 * @return
	 * @throws Exception
	 */
	public RemoteResult saveNotifications(Notification notification, String filePath) throws Exception;

	/**
	 * 获取卡种
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getKindCard(boolean isAll) throws Exception;

	/**
	 * 获取在线图片
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getAttachment(String id) throws Exception;

	/**
	 * 删除通知
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public RemoteResult removeNotifications(String id) throws Exception;

	/**
	 * 获取通知数量
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getNotificationCount(String kindCardId) throws Exception;
}
