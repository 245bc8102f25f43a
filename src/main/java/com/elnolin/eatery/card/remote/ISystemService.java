package com.elnolin.eatery.card.remote;

import com.elnolin.eatery.card.vo.RemoteResult;

/**
 * assignService is the only method here that returns a plain String instead of a RemoteResult.
 * Callers get no RemoteResult wrapper from it and must handle the String directly.
 */
public interface ISystemService {
    /**
     * 系统登陆
     *
     * @param account
     * @param pword
     * @param accNo
     * @return
     * @throws Exception
     */
    public RemoteResult login(String account, String pword, String accNo, short type) throws Exception;

    /**
     * (会员卡)
     *
     * @param cardCode
     * @param cardPassword
     * @param type
     * @return
     * @throws Exception
     */
    public RemoteResult loginByCard(String cardCode, String cardPassword, short type) throws Exception;

    /**
     * 分配后台服务器
     *
     * @param accNo
     * @param type
     * @return
     * @throws Exception
     */
    public String assignService(String accNo, short type) throws Exception;

    /**
     * 激活查询
     *
     * @param shopId
     * @param type
     * @return
     * @throws Exception
     */
    public RemoteResult queryShop(String shopId, short type) throws Exception;

    /**
     * 获取配置
     *
     * @return
     * @throws Exception
     */
    public RemoteResult getConfig(String sort) throws Exception;

    /**
     * 保存配置
     *
     * @param config
     * @return
     * @throws Exception
     */
    public RemoteResult saveConfig(String config) throws Exception;
}
