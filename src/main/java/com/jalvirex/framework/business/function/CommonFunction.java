/*
 * Delegates wholly to the inherited getResult(), so each call runs the bus or SQL lookup described
 * by the request's ParamModel and returns that Result unchanged.
 */
package com.jalvirex.framework.business.function;

import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.exception.FrameException;

import org.apache.log4j.Logger;

/**<br>名称：CommonFunction<br>
 * 功能：总线功能号映射类，调用execute时会直接返回对应总线功能号的数据<br>
  */
public class CommonFunction extends BaseFunction  {
    private static Logger logger = Logger.getLogger(CommonFunction.class);

    @Override
    public Result execute() throws FrameException, Exception {
        return getResult();
    }
}
