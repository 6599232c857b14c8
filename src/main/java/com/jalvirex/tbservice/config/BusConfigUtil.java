/*
 * Collects the id attribute of each direct child of the root element, across one or more XML
 * files, into one set. The constructor fixes a base directory and a "|"-separated list of file
 * names. readerConfig joins each name to that directory, parses the file and merges its ids. A
 * file that cannot be read is logged and skipped, so the result can be partial.
 */
package com.jalvirex.tbservice.config;

import com.jalvirex.base.util.FileHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.base.util.XMLHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class BusConfigUtil {
    private static Logger logger = Logger.getLogger(BusConfigUtil.class);

    private String configPath = "";
    private String configName = "";

    /**
     * 构造器
     * @param configPath
     * @param configName
     */
    public BusConfigUtil(String configPath, String configName) {
        this.configPath = configPath;
        this.configName = configName;
    }

    /**
     * 读取服务接口配置文件
     * @return
     */
    public HashSet<String> readerConfig() {
        HashSet<String> result = new HashSet<String>();

        String[] configArr = StringHelper.split(configName, "|");
        for (int i = 0; i < configArr.length; i++) {
            // For example, configPath "conf" and name "a.xml" give "conf/a.xml" before
            // normalizing.
            String configAddr = configPath + "/" + configArr[i];
            configAddr = FileHelper.normalize(configAddr);

            Document document = null;
            try {
                document = XMLHelper.getDocument(configAddr);
            } catch (Exception ex) {
                // On failure document stays null, so this file adds nothing and the loop moves to
                // the next name.
                logger.error("", ex);
            }

            if (document != null) {
                Element rootElement = document.getRootElement();

                if (rootElement != null) {
                    List funcList = rootElement.elements();
                    Iterator iter = funcList.iterator();
                    while (iter.hasNext()) {
                        Element funcElement = (Element) iter.next();
                        String id = funcElement.attributeValue("id");
                        // A child without an id attribute adds null, and an id repeated across
                        // files is kept once.
                        result.add(id);
                    }
                }
            }
        }

        return result;
    }

    public static void main(String[] args) {
        // Prints the classpath root directory and does not use readerConfig.
        String path = BusConfigUtil.class.getResource("/").getPath();
        System.out.println(path);
    }
}
