/*
 * Delegates merchant lookups to a MerchantRepository. The repository's class name is read from the
 * openservice.merchantRepository setting, and the constructor instantiates it once.
 */
package com.jalvirex.openservice.merchant;

import com.jalvirex.base.config.Configuration;

import java.util.Map;

import org.apache.log4j.Logger;

public class MerchantService {

    private static final Logger logger = Logger.getLogger(MerchantService.class);
    private MerchantRepository merchants;

    public MerchantService() {
        String merchantClass = Configuration.getString("openservice.merchantRepository");
        try {

            Class<?> clazz = Class.forName(merchantClass);
            merchants = (MerchantRepository) clazz.newInstance();
        } catch (Exception e) {
            // Any failure, such as an unknown class name or one that does not implement
            // MerchantRepository, is only logged, leaving merchants null.
            logger.error("初始化 [MerchantService] 失败!", e);
        }
    }

    public Merchant getMerchantById(String merchantId) {

        return merchants.getMerchantById(merchantId);

    }


    public Map<String, Merchant> getMerchants() {
        return merchants.getMerchants();
    }
}
