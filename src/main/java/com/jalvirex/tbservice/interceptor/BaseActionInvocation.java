/*
 * The constructor builds one request's invocation: it parses parameters and multipart uploads into
 * a map, resolves the function number from bizcode or funcNo, loads its FunctionItem and
 * instantiates the configured interceptors. invoke() then walks them through one shared iterator.
 * Each interceptor normally calls invoke() again, and once the iterator is empty the subclass's
 * invokeActionOnly() runs the business call. The consumed iterator and the executed flag make each
 * instance good for a single run.
 */
package com.jalvirex.tbservice.interceptor;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.exception.BusinessException;
import com.jalvirex.base.util.Base64Helper;
import com.jalvirex.base.util.ConvertHelper;
import com.jalvirex.base.util.MapHelper;
import com.jalvirex.base.util.ReflectHelper;
import com.jalvirex.base.util.RequestHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.config.FuncnoConfig;
import com.jalvirex.tbservice.config.FunctionItem;
import com.jalvirex.tbservice.constant.ErrorEnum;
import com.jalvirex.tbservice.exception.CustomException;
import com.jalvirex.tbservice.util.Bus2JsonConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

public abstract class BaseActionInvocation implements ActionInvocation{
	private static Logger logger = Logger.getLogger(BaseActionInvocation.class);

	private HttpServletRequest request = null;
	
	private HttpServletResponse response = null;
	
	private int funcNo = 0;
	
	private Map paramMap = null;
	/*执行的业务*/
	private String serverName = "";
	
	private FunctionItem functionItem = null;
	
	private Iterator<Interceptor> interceptors = null;
	
	private Result resultVo = null;
	
	private boolean executed = false;

	/**
	 * 最大上传文件
	 */
	private static int UPLOAD_SIZETHRESHOLD = 4096;
	/**
	 * The static block always replaces this value, so 5242880 never applies. A configured value
	 * that parses to zero or less falls back to 4*1024*1024 = 4194304 bytes.
	 */
	private static long UPLOAD_SIZEMAX = 5242880; // 5M
	static{
		// A threshold of zero or less falls back to 4096 bytes. Upload items larger than the
		// threshold are written to temporary files instead of being kept in memory.
		UPLOAD_SIZETHRESHOLD=Configuration.getInt("system.uploadSizeThreshold");
		if(UPLOAD_SIZETHRESHOLD<=0){
			UPLOAD_SIZETHRESHOLD=4096;
		}
		String sizeThreshold=Configuration.getString("system.uploadSizeMax");
		UPLOAD_SIZEMAX = ConvertHelper.strToLong(sizeThreshold);
		if(UPLOAD_SIZEMAX<=0){
			UPLOAD_SIZEMAX=4*1024*1024;
		}
	}

	public abstract Result invokeActionOnly();
	
	public BaseActionInvocation(HttpServletRequest request,HttpServletResponse response){
		this.request = request;
		this.response = response;
		init();
	}
	
	public BaseActionInvocation(HttpServletRequest request,HttpServletResponse response,Map paramMap){
		this.request = request;
		this.response = response;
		if(paramMap!=null&&paramMap.size()>0){
			this.paramMap = paramMap;
		}
		init();
	}
	
	/**
	 * Order matters here. The map must exist before the function number is read from it, and
	 * functionItem must be set before getInterceptorsList() runs, because that method returns an
	 * empty list without it.
	 */
	private void init(){
		if(request==null){
			throw new BusinessException(ErrorEnum.EMPTY_REQUEST.getErrorNo());
		}
		if(response==null){
			throw new BusinessException(ErrorEnum.EMPTY_RESPONSE.getErrorNo());
		}
		try{
		    if(paramMap==null||paramMap.size()==0){
		    	paramMap = this.processRequest(request);
		    }
			if(paramMap==null){
				throw new BusinessException(ErrorEnum.EMPTY_PARAMETER.getErrorNo());
			}
			//获取@sys_request_id
			String request_id=RequestHelper.getStrAttribute(request,"@sys_request_id");
			paramMap.put("@sys_request_id", request_id);
		}
		 catch (FileUploadBase.SizeLimitExceededException e) {
				logger.error("", e);
				// Reports the limit in whole megabytes using integer division. For example,
				// 4194304 / 1024 / 1024 = 4, so the message says 4M.
				throw new CustomException(ErrorEnum.EMPTY_PARAMETER.getErrorNo(), "上传文件过大，超过" + (UPLOAD_SIZEMAX / 1024 / 1024) + "M！请减少上传文件的大小！");
       }catch(Exception e){
			throw new BusinessException(ErrorEnum.EMPTY_PARAMETER.getErrorNo(),e);
		}
		
		// When bizcode is present it wins, and any funcNo parameter stays in the map. Otherwise
		// funcNo is taken out of the map so the business call does not receive it. A result of
		// zero means no match or an unparseable number.
		String bizcode = MapHelper.getString(paramMap, "bizcode");
		if(StringHelper.isNotEmpty(bizcode)){
			funcNo = FuncnoConfig.getFuncNoByBizcode(bizcode);
			if(funcNo==0){
				throw new BusinessException(ErrorEnum.NOT_EXISTS_BIZCODE.getErrorNo(),new String[]{bizcode});
			}
		}else{
			funcNo = ConvertHelper.strToInt((String)paramMap.remove("funcNo"));//提取完功能号要从参数中删除
			if(funcNo==0){
				throw new BusinessException(ErrorEnum.EMPTY_FUNCNO.getErrorNo());
			}
		}
		
		// Looked up by its decimal string, so 900900 is looked up as "900900". An unknown number
		// stops construction.
		functionItem = FuncnoConfig.getItem(String.valueOf(funcNo));
		if(functionItem == null){
			throw new BusinessException(ErrorEnum.NO_EXISTS_FUNCNO_ERROR.getErrorNo(),"功能号[funcNo="+this.funcNo+"]未在系统中定义");
		}
		serverName = functionItem.getBusConfigId();

		List<Interceptor> interceptorsList = this.getInterceptorsList();
		if(interceptorsList!=null){
			interceptors = interceptorsList.iterator();
		}else{
			interceptors = new ArrayList().iterator();
		}
	}
	
	/**
	 * Interceptors continue the chain by calling invoke() on this same object, which advances the
	 * shared iterator. With interceptors A and B: the first call runs A, A's call runs B, B's call
	 * finds the iterator empty and runs invokeActionOnly(), and the results return through B and
	 * then A.
	 */
	public Result invoke() throws Exception {
		if (executed){
			throw new CustomException(ErrorEnum.RERUN_EXEC_ERROR.getErrorNo(),"重复调用");
		}
		Iterator<Interceptor> iter = this.getInterceptors();
		if (iter.hasNext()) {
			Interceptor interceptor = iter.next();
			resultVo = interceptor.intercept(this);
		} else {
			resultVo = invokeActionOnly();
		}
		// The innermost frame sets the flag, so the outer frames still return normally. Any later
		// call, such as a second invoke() from one interceptor, throws RERUN_EXEC_ERROR.
		if (!executed) {
			executed = true;
		}
		return resultVo;
	}
	
	public FunctionItem getFunctionConfig(){
		return functionItem;
	}
	
	public int getFuncNo(){
		return funcNo;
	}
	
	public Map getParamMap() {
		return paramMap;
	}
	
	public HttpServletRequest getRequest(){
		return request;
	}
	
	public HttpServletResponse getResponse(){
		return response;
	}
	
	public String getServerName() {
		return serverName;
	}

	
	/**
	 * Keeps each parameter's first value, URL-decoded with the configured encoding. A decode
	 * failure yields an empty string instead of an error. "<" and ">" are escaped unless the
	 * function number and key are exempt, so "<b>" becomes "&lt;b&gt;".
	 */
	protected Map processRequest(HttpServletRequest request) throws FileUploadException,IOException{
		
		// Used only for the exemption check and read straight from the request, so bizcode-routed
		// requests are checked against whatever funcNo was sent.
		int funcNo = RequestHelper.getInt(request, "funcNo");
		
		Map map = new HashMap();
		Enumeration e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String paramValues = request.getParameter(key);
			if(StringHelper.isEmpty(paramValues)){
				paramValues="";
			}
			try {
				paramValues = URLDecoder.decode(paramValues, Bus2JsonConfig.getParamEncode());
			} catch (Exception ex) {
				logger.error(ex);
				paramValues="";
			}
			if(Bus2JsonConfig.isFormatHtml()){
				if(!Bus2JsonConfig.isNotFormatHtml(funcNo, key)){
					paramValues = StringHelper.replace(paramValues, "<", "&lt;");
					paramValues = StringHelper.replace(paramValues, ">", "&gt;");
				}
			}
			map.put(key, paramValues);
		}
	    //解析文件上传值,并把文件内容用base64编码
        String contentType = request.getContentType();
		// Upload values are merged last, so a multipart field replaces a query parameter of the
		// same name.
		if (contentType != null && contentType.indexOf("multipart/form-data") != -1) {
			Map uploadMap = this.getUploadMap(request);
			map.putAll(uploadMap);
        }
		return map;
	}
	
	/**
	 * Applies one limit to the whole request and to each file. Exceeding the request limit throws
	 * SizeLimitExceededException, which init() turns into the too-large message.
	 */
	protected Map getUploadMap(HttpServletRequest request) throws FileUploadException, IOException {
		DiskFileItemFactory fac = new DiskFileItemFactory();
		// 设置上传文件的大小的临界值，当超过时，会生成文件到本地
		fac.setSizeThreshold(UPLOAD_SIZETHRESHOLD);
		ServletFileUpload upload = new ServletFileUpload(fac);
		upload.setHeaderEncoding("UTF-8");
		upload.setSizeMax(UPLOAD_SIZEMAX);
	    upload.setFileSizeMax(UPLOAD_SIZEMAX);
		List fileList = upload.parseRequest(request);
		Iterator it = fileList.iterator();
		HashMap map = new HashMap();
		while (it.hasNext()) {
			FileItem item = (FileItem) it.next();
			// Form fields become UTF-8 text, and file parts become Base64 text under their field
			// name. If a field name repeats, only its last item is kept.
			if (item.isFormField()) {
				// 表单项值处理
				map.put(item.getFieldName(), item.getString("UTF-8"));
			} else {
				InputStream in = item.getInputStream();
				byte[] data = new byte[in.available()];
				in.read(data);
				in.close();
	            String base64 = Base64Helper.encode(data);
	            map.put(item.getFieldName(), base64);
			}
		}	
		return map;
	}
	
	public Iterator<Interceptor> getInterceptors() {
		return interceptors;
	}
	
	
	/**
	 * Stack names are gathered in order, with the default stack first and then the function's own
	 * stacks, and LinkedHashSet drops repeated names. Names in the function's filter set are
	 * skipped. Every other interceptor is created by reflection for this instance, and a class
	 * that yields null or does not implement Interceptor is logged and left out.
	 */
	private List<Interceptor> getInterceptorsList() {
		List<Interceptor> resultList = new ArrayList<Interceptor>();
		//如果配置了功能号，则根据功能号配置取值
		if(functionItem!=null){
			/*
			 * 根据默认的拦截器栈名称取的默认拦截器，如果配置了功能号级拦截器栈，则在默认拦截器中加入功能号级拦截器列表
			 */
			LinkedHashSet<String> stackList = new LinkedHashSet<String>();
			
			String defaultInterceptorStack = FuncnoConfig.getDefaultInterceptorStack();
			if(StringHelper.isNotEmpty(defaultInterceptorStack)){
				stackList.add(defaultInterceptorStack);
			}
			
			LinkedHashSet<String> interceptorStackList = functionItem.getInterceptorStack();
			if(interceptorStackList!=null&&interceptorStackList.size()>0){
				stackList.addAll(interceptorStackList);
			}
			
			Set<String> filterInterceptorList = functionItem.getFilterInterceptor();//得到功能号拦截器排除列表
			
			if(stackList!=null&&stackList.size()>0){
				for(String stackName : stackList){//得到栈中的拦截器
					HashSet<String> interceptorList = FuncnoConfig.getInterceptorStack(stackName);
					if(interceptorList!=null){
						for(String interceptorName : interceptorList){
							if(filterInterceptorList !=null&& filterInterceptorList.contains(interceptorName)){//排除剔除的拦截器
								continue;
							}
							String clazz = FuncnoConfig.getInterceptorClazz(interceptorName);
							if(StringHelper.isNotEmpty(clazz)){
								Object interceptor = ReflectHelper.objectForName(clazz);
								if(interceptor!=null){
									if(interceptor instanceof Interceptor){
										resultList.add((Interceptor)interceptor);
									}else{
										logger.warn("实现类["+clazz+"]不是拦截器对象[Interceptor]");
									}
								}else{
									logger.warn("实例化拦截器失败，请检查["+clazz+"]是否存在");
								}
							}
						}
					}
				}
			}
		}
		return resultList;
	}
}
