/*
 * Loads merchant records from merchant.xml once, when the class is initialized, into a static map
 * keyed by merid; every instance then serves lookups from that shared map. Each merchant element
 * becomes a Merchant. Its known child elements go to the matching setters, and its other named
 * children become extended entries. Loading errors are logged rather than thrown, so a missing or
 * broken file leaves the map empty or partly filled.
 */
package com.jalvirex.openservice.merchant.impl;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.base.util.XMLHelper;
import com.jalvirex.openservice.merchant.Merchant;
import com.jalvirex.openservice.merchant.MerchantRepository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 读配置文件获取合作方信息
 */
public class XmlMerchantRepository implements MerchantRepository {

    private  static final String MERCHANT_FILE_NAME = "merchant.xml";
    //商户配置信息
    private static Map<String, Merchant> MERCHANT = new HashMap<String, Merchant>();


    /**
     * Nothing to do here: the data is static and already loaded by the static block.
     */
    public XmlMerchantRepository() {

    }

    @Override
    public Merchant getMerchantById(String merchantId) {
        return MERCHANT.get(merchantId);
    }

    @Override
    public Map<String, Merchant> getMerchants() {
        // Returns the static map itself, so changes made by a caller are seen by every later
        // lookup.
        return MERCHANT;
    }

    // logger must be initialized before loadMerchants runs
    private static final Logger logger = Logger.getLogger(XmlMerchantRepository.class);

    static {
        loadMerchants();
    }

    private static void loadMerchants(){
        try {
            // The file is looked up through XMLHelper relative to the Configuration class; a null
            // document means it was not found and no merchants are loaded.
            Document document = XMLHelper.getDocument(Configuration.class, MERCHANT_FILE_NAME );
            if(null == document){
                logger.error("配置文件["+ MERCHANT_FILE_NAME +"]不存在!");
                return;
            }
            Element rootElement = document.getRootElement();
            List merchantList = rootElement.elements("merchant");
            Iterator merchantIter = merchantList.iterator();
            while(merchantIter.hasNext()){
                Element merchantElement = (Element)merchantIter.next();
                Merchant merchant = new Merchant();
                // Merchants without a merid child are skipped because merid is the map key; this
                // key is the element text as read, whereas the merId stored below is trimmed.
                String merid = merchantElement.elementText(Merchant.MERID);
                if(StringHelper.isEmpty(merid)){
                    continue;
                }
                List<Element> subMerchantList = merchantElement.elements();
                for(Element element : subMerchantList){
                    // Both name and text are trimmed, so whitespace around values in the XML is
                    // dropped.
                    String elementName = element.getName().trim();
                    String text = element.getText().trim();
                    if (Merchant.MERID.equals(elementName)) {
                        merchant.setMerId(text);
                    } else if (Merchant.MERNAME.equals(elementName)) {
                        merchant.setMerName(text);
                    } else if (Merchant.SIGNTYPE.equals(elementName)) {
                        merchant.setSignType(text);
                    } else if (Merchant.SIGNKEY.equals(elementName)) {
                        merchant.setSignKey(text);
                    } else if (Merchant.ISPARAMENCRYPT.equals(elementName)) {
                        merchant.setIsparamEncrypt(text);
                    } else if(Merchant.PARAMENCRYPTKEY.equals(elementName)){
                        merchant.setParamEncryptKey(text);
                    } else if (Merchant.CERTPATH.equals(elementName)) {
                        merchant.setCertPath(text);
                    } else if (Merchant.PFXPATH.equals(elementName)) {
                        merchant.setPfxPath(text);
                    } else if (Merchant.PFXPASSWORD.equals(elementName)) {
                        merchant.setPfxPassword(text);
                    } else if (Merchant.CERTALIAS.equals(elementName)) {
                        merchant.setCertAlias(text);
                    } else if(Merchant.IP.equals(elementName)){
                        merchant.setIP(text);
                    } else if(Merchant.BEGINDATE.equals(elementName)){
                        merchant.setBeginDate(text);
                    }else if(Merchant.ENDDATE.equals(elementName)){
                        merchant.setEndDate(text);
                    } else if(Merchant.STATE.equals(elementName)){
                        merchant.setState(text);
                    } else if(Merchant.FUNCLIST.equals(elementName)){
                        merchant.setFuncList(text);
                        Set<String> rightsFuncNo = null;
                        if(StringHelper.isNotEmpty(text)){
                            rightsFuncNo = new HashSet<String>();
                            // The text is split on the | separator into a set, so "1001|1002|1001"
                            // gives {"1001","1002"}; empty text leaves rightsFuncNo unset.
                            String[] funcs = StringHelper.split(text,"|");
                            for(int m=0;m<funcs.length;m++){
                                rightsFuncNo.add(funcs[m]);
                            }
                        }
                        if(rightsFuncNo != null){
                            merchant.setRightsFuncNo(rightsFuncNo);
                        }

                    }else {
                        // Any other named child, such as pwdKey, is kept under its own element
                        // name through setExtConfig.
                        if(StringHelper.isNotEmpty(elementName)){
                            merchant.setExtConfig(elementName,text);
                        }
                    }
                }
                // A later merchant element with the same merid replaces the earlier one.
                MERCHANT.put(merid,merchant);
            }
        }catch(Exception ex){
            // Merchants added before an exception stay in the map; the rest of the file is not
            // read.
            logger.error("",ex);
        }
    }
}
