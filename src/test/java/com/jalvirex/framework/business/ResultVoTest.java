package com.jalvirex.framework.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/**
 * 错误码按文本保存时仍可按数值读取，按名称设置的数据集不影响results
 */
public class ResultVoTest {

	@Test
	public void textErrorNumberReadsAsNumber() {
		ResultVo resultVo = new ResultVo();
		resultVo.setErrorNo("-10004");
		assertEquals(-10004, resultVo.getErrorNo());
		assertEquals("-10004", resultVo.toMap().get("error_no"));
		resultVo.setErrorNo("x");
		assertEquals(0, resultVo.getErrorNo());
	}

	@Test
	public void namedDataSetIsStoredUnderItsName() {
		ResultVo resultVo = new ResultVo();
		resultVo.setResults("ds1", Arrays.asList("a"));
		assertEquals(Arrays.asList("a"), resultVo.toMap().get("ds1"));
		assertNull(resultVo.getResults());
	}
}
