// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.mybatis;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.jdbc.DBPage;
import com.jalvirex.base.jdbc.DataRow;
import com.jalvirex.base.mybatis.model.SqlInfo;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.log4j.Logger;

/**
 * Stand-in for the maker's mybatis library: 用MyBatis解析mapper中的sql，用JDBC执行。
 * 配置项：db.&lt;dbConfigId&gt;.url/user/password/mapper（mapper多个用"|"分隔），dbConfigId为空时用default
 */
public class MyBatisTemplate {

	private static Logger logger = Logger.getLogger(MyBatisTemplate.class);

	/** dbConfigId到已解析的MyBatis配置 */
	private static Map<String, org.apache.ibatis.session.Configuration> CONFIG_MAP = new HashMap<String, org.apache.ibatis.session.Configuration>();

	private String dbConfigId;

	public MyBatisTemplate(String dbConfigId) {
		this.dbConfigId = StringUtils.isEmpty(dbConfigId) ? "default" : dbConfigId;
	}

	/**
	 * 解析sql语句，sqlId不存在或解析出错时返回null
	 */
	public SqlInfo getSqlInfo(String sqlId, Map paramMap) {
		try {
			org.apache.ibatis.session.Configuration config = getMyBatisConfig();
			if (!config.hasStatement(sqlId)) {
				logger.error("sqlId[" + sqlId + "]在db." + dbConfigId + ".mapper中不存在");
				return null;
			}
			MappedStatement statement = config.getMappedStatement(sqlId);
			BoundSql boundSql = statement.getBoundSql(paramMap);
			MetaObject metaObject = config.newMetaObject(paramMap);
			List<String> nameList = new ArrayList<String>();
			List valueList = new ArrayList();
			for (ParameterMapping mapping : boundSql.getParameterMappings()) {
				String name = mapping.getProperty();
				nameList.add(name);
				if (boundSql.hasAdditionalParameter(name)) {
					valueList.add(boundSql.getAdditionalParameter(name));
				} else {
					valueList.add(metaObject.getValue(name));
				}
			}
			return new SqlInfo(boundSql.getSql(), statement.getSqlCommandType().name(), nameList, valueList);
		} catch (Exception e) {
			logger.error("解析sql[" + sqlId + "]出错", e);
			return null;
		}
	}

	/**
	 * 执行sql。resultType为"page"的查询按paramMap中的curPage、numPerPage分页
	 */
	public DBResult getResult(SqlInfo sqlInfo, Map paramMap, String resultType) {
		DBResult dbResult = new DBResult();
		String sql = sqlInfo.getSql();
		List values = sqlInfo.getParamValueList();
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(Configuration.getString("db." + dbConfigId + ".url"),
					Configuration.getString("db." + dbConfigId + ".user"),
					Configuration.getString("db." + dbConfigId + ".password"));
			if (!"SELECT".equals(sqlInfo.getSqlType())) {
				dbResult.setSqlType("EXEC");
				try (PreparedStatement ps = prepare(conn, sql, values)) {
					ps.executeUpdate();
				}
				dbResult.setResults(new ArrayList());
			} else if ("page".equals(resultType)) {
				dbResult.setSqlType("SELECT_PAGE");
				int curPage = Math.max(1, NumberUtils.toInt(String.valueOf(paramMap.get("curPage")), 1));
				int numPerPage = NumberUtils.toInt(String.valueOf(paramMap.get("numPerPage")), 10);
				if (numPerPage < 1) {
					numPerPage = 10;
				}
				List countRows = query(conn, "select count(*) as total_rows from (" + sql + ") t", values);
				int totalRows = ((Number) ((DataRow) countRows.get(0)).get("total_rows")).intValue();
				List pageValues = new ArrayList(values);
				pageValues.add(numPerPage);
				pageValues.add((curPage - 1) * numPerPage);
				List data = query(conn, sql + " limit ? offset ?", pageValues);
				dbResult.setPageData(new DBPage(curPage, numPerPage, totalRows, data));
			} else {
				dbResult.setSqlType("SELECT_LIST");
				dbResult.setResults(query(conn, sql, values));
			}
		} catch (SQLException e) {
			logger.error("执行sql[" + sql + "]出错", e);
			dbResult.setErrorNo(e.getErrorCode() != 0 ? -e.getErrorCode() : -1);
			dbResult.setErrorInfo(e.getMessage());
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("", e);
				}
			}
		}
		return dbResult;
	}

	/**
	 * 取dbConfigId对应的MyBatis配置，首次使用时解析mapper文件
	 */
	private org.apache.ibatis.session.Configuration getMyBatisConfig() throws IOException {
		synchronized (CONFIG_MAP) {
			org.apache.ibatis.session.Configuration config = CONFIG_MAP.get(dbConfigId);
			if (config == null) {
				config = new org.apache.ibatis.session.Configuration();
				String[] resources = StringUtils.split(Configuration.getString("db." + dbConfigId + ".mapper"), "|");
				for (String resource : resources) {
					resource = resource.trim();
					try (InputStream in = Resources.getResourceAsStream(resource)) {
						new XMLMapperBuilder(in, config, resource, config.getSqlFragments()).parse();
					}
				}
				CONFIG_MAP.put(dbConfigId, config);
			}
			return config;
		}
	}

	/**
	 * 查询，列名转小写作为DataRow的key
	 */
	private ArrayList query(Connection conn, String sql, List values) throws SQLException {
		ArrayList rows = new ArrayList();
		try (PreparedStatement ps = prepare(conn, sql, values); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			while (rs.next()) {
				DataRow row = new DataRow();
				for (int i = 1; i <= count; i++) {
					row.set(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * 创建语句并按顺序绑定参数值
	 */
	private PreparedStatement prepare(Connection conn, String sql, List values) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, values.get(i));
			}
		} catch (SQLException e) {
			ps.close();
			throw e;
		}
		return ps;
	}
}
