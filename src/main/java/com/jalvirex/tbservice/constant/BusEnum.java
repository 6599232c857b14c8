package com.jalvirex.tbservice.constant;

/**
 * Function numbers for the built-in services, read as ints through getFuncNo(), for example 900900.
 */
public enum BusEnum {
	FUNC_900010(900010),
	FUNC_900100(900100),
	/** 执行SQL **/
	BUS_SQLEXEC_FUNC(900900),
	/** 查询临时SQL模板 **/
	BUS_QUERYSYSCATALOG_FUNC(900901),
	/** 保存SQL模板 **/
	BUS_ADDPAGE_FUNC(900902),
	/** 获取SQL模板内容 **/
	BUS_QUERYPAGE_FUNC(900903),
	/** 保存SQL模板 **/
	BUS_ADDCATALOGFUNC_FUNC(900904),
	/** 保存SQL模板累加日志 **/
	BUS_ADDLOG_FUNC(900905);
	private int funcNo = 0;

	private BusEnum(int funcNo) {
		this.funcNo = funcNo;
	}

	public int getFuncNo() {
		return funcNo;
	}
}
