/*
 * Counts a login by delegating to UserStatisticsManage.addFuncCount and returning its row.
 */
package com.jalvirex.tbservice.util;

import com.jalvirex.base.jdbc.DataRow;

public class LoginStatisticsManage {

    public static DataRow loginCount(String func){
        return UserStatisticsManage.addFuncCount(func);
    }
}
