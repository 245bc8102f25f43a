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
     * @param accNo
     * @param account
     * @param pword
     * @return
     * @throws Exception
     */
    public RemoteResult login(String accNo, String account, String pword, short type) throws Exception;

    /**
     * (会员卡)
     *
     * @param accNo
     * @param cardCode
     * @param type
     * @return
     * @throws Exception
     */
    public RemoteResult loginByCard(String accNo, String cardCode, short type) throws Exception;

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
