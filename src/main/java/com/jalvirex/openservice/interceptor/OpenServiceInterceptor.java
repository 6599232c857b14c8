/*
 * Validates open-service requests before the wrapped action runs. It does so when signing is
 * enabled or a merchant_id parameter is present. It reads the request envelope, resolves the
 * merchant and decodes the business data, then checks token, validity dates, state, signature and
 * function rights, and finally replaces the invocation's parameter map with the business
 * parameters. The helpers and the merchant, businessParameter and serviceParameter fields come
 * from BaseOpenService, and each step leaves its result there for the later ones. Any other
 * request passes through to invoke untouched.
 */
package com.jalvirex.openservice.interceptor;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.openservice.RequestModelConstant;
import com.jalvirex.tbservice.config.FuncnoConfig;
import com.jalvirex.tbservice.interceptor.ActionInvocation;
import com.jalvirex.tbservice.interceptor.Interceptor;
import com.jalvirex.tbservice.util.Bus2JsonConfig;
import com.jalvirex.tbservice.util.CheckTokenUseOnceManage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class OpenServiceInterceptor extends BaseOpenService implements Interceptor {

    private static Logger logger = Logger.getLogger(OpenServiceInterceptor.class);

    @Override
    public Result intercept(ActionInvocation invocation) throws Exception {
        // 获取配置参数是否签名
        int isSign = Configuration.getInt("openservice.isSign");
        //获取商户号
        HttpServletRequest request = invocation.getRequest();
        // The guard below is true when isSign is 1 or merchantId is non-empty; for example isSign
        // 0 with no merchant_id skips every check and goes straight to invoke.
        String merchantId = request.getParameter(RequestModelConstant.MERCHANT_ID);
        // 启用签名时都做商户校验；未启用时只校验带merchant_id的调用
        if(!(isSign != 1 && StringHelper.isEmpty(merchantId))) {
            // 请求序列
            getOrDefaultRequestId(request);
            // 商家号
            merchant = checkoutMerchant(request);
            // 功能
            String functionNo = checkoutFunctionNo(request);
            // 请求时间
            getOrDefaultTimestamp(request);
            // 客户ip
            getOrDefaultCustomerIp(request);
            // 版本号
            getOrDefaultServiceVersion(request);
            // 业务参数
            String businessData = getBusinessData(request);
            // 编码方式
            EncodeMode businessDataEncodeMode = checkoutEncodeMode(request);
            // 格式
            FormatMode businessDataFormatMode = checkoutFormatMode(request);
            //加密模式
            EncryptMode businessDataEncryptMode = checkoutEncryptMode(request);
            if (StringHelper.isNotEmpty(businessData)) {
                // The merchant resolved above is passed in, so checkoutMerchant must run first;
                // empty business data gives an empty map instead, so the funcNo put below always
                // has a map to write to.
                businessParameter = readBusinessParameter(merchant, businessData, businessDataEncryptMode,businessDataEncodeMode, businessDataFormatMode);
            } else {
                businessParameter = new HashMap<String, String>();
            }

            String sign = getSign(request);
            //Token use once检查
            CheckTokenUseOnceManage.checkUseToken(sign);
            // 有效期及状态检查
            checkBeginDate(merchant);
            checkEndDate(merchant);
            checkState(merchant);
            // 签名方式
            SignMode signMode = checkoutSignMode(request);
            // 服务参数
            serviceParameter = readServiceParameter(request);

            checkSign(merchant, sign, signMode, serviceParameter);
            // The business code from the request is mapped to a numeric funcNo, which is stored as
            // a string in the business parameters and then checked against the merchant's rights.
            int funcNo = FuncnoConfig.getFuncNoByBizcode(functionNo);
            businessParameter.put("funcNo", funcNo + "");
            checkRightsFuncNo(merchant,funcNo+"");
            Map paraMap = invocation.getParamMap();
            // Clearing first means the action sees only the business parameters, not whatever the
            // map held before.
            paraMap.clear();
            //是否format html;
            if(Bus2JsonConfig.isFormatHtml()){
                Iterator<Map.Entry<String, String>> iter = businessParameter.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry<String,String> entry = iter.next();
                    Object key   = entry.getKey();
                    Object value = entry.getValue();
                    if(key != null && value != null){
                        String paramValues = String.valueOf(value);
                        // Unless the funcNo and key pair is exempt, angle brackets are escaped, so
                        // a value "<b>" arrives as "&lt;b&gt;"; entries with a null key or value
                        // are copied unchanged.
                        if(!Bus2JsonConfig.isNotFormatHtml(funcNo,String.valueOf(key))){
                            paramValues = StringHelper.replace(paramValues,"<","&lt;");
                            paramValues = StringHelper.replace(paramValues,">","&gt;");
                        }
                        paraMap.put(key,paramValues);
                    }else {
                        paraMap.put(key, value);
                    }
                }
            }else{
                paraMap.putAll(businessParameter);
            }


            businessParameter.clear();
            // The values have already been copied into paraMap, so clearing this field's map does
            // not change what the action receives.
            businessParameter = null;
        }

        return invocation.invoke();
    }
}
