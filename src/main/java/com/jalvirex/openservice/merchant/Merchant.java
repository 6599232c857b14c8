/*
 * Holds one merchant's open-service configuration as named entries in the DynaModel store. Each
 * constant is a key, and the getters and setters read and write string values under it, except the
 * rights set, which is stored as an object. XmlMerchantRepository matches XML element names
 * against these constants, so renaming one changes which element fills it. Unknown elements land
 * in the same store through setExtConfig.
 */
package com.jalvirex.openservice.merchant;

import com.jalvirex.framework.business.DynaModel;

import java.util.Set;

public class Merchant extends DynaModel {

    //商户号
    public static final String MERID = "merid";

    public static final String MERNAME = "mername";

    //参数加密方式
    public static final String ISPARAMENCRYPT ="isParamEncrypt";

    //参数加密key
    public static final String PARAMENCRYPTKEY ="paramEncryptKey";

    //签名模式
    public static final String SIGNTYPE = "signType";

    //签名key
    public static final String SIGNKEY = "signKey";

    //证书路径
    public static final String CERTPATH = "certPath";

    //Pkfx文件绝对路径
    public static final String PFXPATH = "pfxPath";

    //Pkfx文件密钥
    public static final String PFXPASSWORD = "pfxPassword";

    //私钥别名
    public static final String CERTALIAS = "certAlias";

    /**
     * Holds the text of the ip element as read; nothing here parses it or checks its format.
     */
    public static final String IP	= "ip";

    public static final String PWDKEY = "pwdKey";

    /**
     * The begin date, end date and state are kept as raw strings; nothing in this class parses or
     * compares them.
     */
    public static final String BEGINDATE = "beginDate";
    public static final String ENDDATE  = "endDate";
    public static final String STATE  = "state";

    /**
     * funcList is the raw pipe-separated text, while rightsFuncNo holds the Set that
     * XmlMerchantRepository builds from it.
     */
    public static final String FUNCLIST = "funcList";
    public static final String RIGHTSFUNCNO = "rightsFuncNo";

    /**
     * 密码key
     * @return
     */
    public String getPwdkey() {
        // XmlMerchantRepository has no branch for pwdKey, so a pwdKey element is stored through
        // setExtConfig under this same key and still reads back here.
        return getString(PWDKEY);
    }

    /**
     * 密码key
     * @param pwdkey
     */
    public void setPwdkey(String pwdkey) {
        set(PWDKEY, pwdkey);
    }

    /**
     * 商户号
     * @return
     */
    public String getMerId() {
        return getString(MERID);
    }

    /**
     * 商户号
     * @param merid
     */
    public void setMerId(String merid) {
        set(MERID,merid);
    }

    /**
     * 商户名
     * @return
     */
    public String getMerName() {
        return getString(MERNAME);
    }

    /**
     * 商户名
     * @param mername
     */
    public void setMerName(String mername) {
        set(MERNAME,mername);
    }

    /**
     * 是否参数加密
     * @return
     */
    public String getIsParamEncrypt() {
        // Returns the stored text unchanged; no conversion to a boolean is done here.
        return getString(ISPARAMENCRYPT);
    }

    /**
     *设置是否参数加密
     */
    public void setIsparamEncrypt(String isParamEncrypt) {
        set(ISPARAMENCRYPT,isParamEncrypt);
    }

    /**
     * 参数加密key
     * @return
     */
    public String getParamEncryptKey() {
        return getString(PARAMENCRYPTKEY);
    }

    /**
     * 参数加密key
     * @param paramEncryptKey
     */
    public void setParamEncryptKey(String paramEncryptKey) {
        set(PARAMENCRYPTKEY,paramEncryptKey);
    }

    /**
     * 签名类型
     * @return
     */
    public String getSignType() {
        return getString(SIGNTYPE);
    }

    /**
     * 签名类型
     * @param signType
     */
    public void setSignType(String signType) {
        set(SIGNTYPE,signType);
    }

    /**
     * 签名Key
     *
     * @return
     */
    public String getSignKey() {
        return getString(SIGNKEY);
    }

    /**
     * 签名key
     * @param signKey
     */
    public void setSignKey(String signKey) {
        set(SIGNKEY,signKey);
    }

    /**
     * 证书文件路径(公钥)
     * @return
     */
    public String getCertPath() {
        return getString(CERTPATH);
    }

    /**
     * 证书文件路径
     * @param cert
     */
    public void setCertPath(String cert) {
        set(CERTPATH,cert);
    }

    /**
     * pfx文件
     * @return
     */
    public String getPfxPath() {
        return getString(PFXPATH);
    }

    /**
     * pfx文件路径
     * @param pfxPath
     */
    public void setPfxPath(String pfxPath) {
        set(PFXPATH,pfxPath);
    }

    /**
     *私钥文件的密码
     * @return
     */
    public String getPfxPassword() {
        return getString(PFXPASSWORD);
    }

    /**
     * Pfx文件密码
     * @param pfxPassword
     */
    public void setPfxPassword(String pfxPassword) {
        set(PFXPASSWORD,pfxPassword);
    }

    /**
     * 私钥别名
     * @return
     */
    public String getCertAlias() {
        return getString(CERTALIAS);
    }

    /**
     * 私钥别名
     * @param certAlias
     */
    public void setCertAlias(String certAlias) {
        set(CERTALIAS,certAlias);
    }

    /**
     * 商户允许访问的IP地址
     * @return
     */
    public String getIP() {
        return getString(IP);
    }

    /**
     * 商户允许访问的IP地址
     * @param ip
     */
    public void setIP(String ip) {
        set(IP, ip);
    }

    /**
     * 设置扩展属性
     *
     * @param key   key
     * @param value value
     */
    public void setExtConfig(String key, String value) {
        set(key,value);
    }

    /**
     * 获取扩展属性
     */
    public String getExtConfig(String key){
        // Reads any key from the same store as the named fields, so passing one of the constants
        // above returns that field's value.
        return getString(key);
    }


    /**
     * 开始时间
     * @return
     */
    public String getBeginDate() {
        return getString(BEGINDATE);
    }

    /**
     * 设置开始时间
     * @param beginDate
     */
    public void setBeginDate(String beginDate) {
        set(BEGINDATE,beginDate);
    }

    /**
     * 结束时间
     * @return
     */
    public String getEndDate() {
        return getString(ENDDATE);
    }
    /**
     * 设置结束时间
     * @param endDate
     */
    public void setEndDate(String endDate) {
        set(ENDDATE,endDate);
    }

    /**
     * 商户状态
     * @return
     */
    public String getState() {
        return getString(STATE);
    }

    /**
     * 设置 商户状态
     * @param state
     */
    public void setState(String state) {
        set(STATE,state);
    }

    /**
     * Returns the unparsed text, for example "1001|1002"; the set form comes from getRightsFuncNo.
     */
    public String getFuncList() {
        return getString(FUNCLIST);
    }

    public void setFuncList(String funcList) {
        set(FUNCLIST,funcList);
    }
    /**
     * Stores the set under RIGHTSFUNCNO as an object rather than a string.
     */
    public void setRightsFuncNo(Set<String> funcs){
        set(RIGHTSFUNCNO,funcs);
    }

    public Set<String> getRightsFuncNo(){
        // Casts whatever object is stored under RIGHTSFUNCNO; XmlMerchantRepository sets it only
        // when the funcList text is non-empty, so for a merchant without one no set is ever
        // stored.
        return (Set<String>)getObject(RIGHTSFUNCNO);
    }
}
