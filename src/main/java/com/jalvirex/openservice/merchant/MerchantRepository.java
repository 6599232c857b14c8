package com.jalvirex.openservice.merchant;

import java.util.Map;

public interface MerchantRepository {
    /**
     * 通过merid获取商户号信息
     * @param merchantId
     * @return
     */
    Merchant getMerchantById(String merchantId);

    /**
     * 获取商户信息
     * @return
     */
    Map<String, Merchant> getMerchants();
}
