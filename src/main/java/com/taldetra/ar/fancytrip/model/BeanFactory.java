/*
 * Turns JSON text into an object of a class chosen by an integer id. A single lazily created
 * instance scans its own fields for ProtocolProxyAttr annotations once, building an
 * id-to-class-name table, and then every call parses with a shared Gson into the named class.
 */
package com.taldetra.ar.fancytrip.model;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.framework.ProtocolProxyAttr;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/// 把 json 文本格式解析为对应的类
public final class BeanFactory {


    /// 根据id，把json格式的文本，解析并填充 类
    public static Object toBean(int id, String jsonStr) {
        // Null or empty text returns null before the instance is even created.
        if (jsonStr == null || jsonStr.isEmpty()) return null;
        if (_ms_instance == null) {
            _ms_instance = new BeanFactory();
            // inject runs only when the instance is first created, so the table is fixed after the
            // first call.
            _ms_instance.inject();
        }
        return _ms_instance.toBeanObj(id, jsonStr);
    }

    /**
     * Looks up the class by name under this package's "bean" subpackage. For example, the name "X"
     * resolves to com.taldetra.ar.fancytrip.model.bean.X. An unknown id, a missing class or a parse
     * failure all return null.
     */
    private Object toBeanObj(int id, String jsonStr) {
        if (gson == null) {
            gson = new Gson();
        }
        String strPronProxy = dictProtocols.get(id);
        Object ret = null;
        if (strPronProxy != null && !strPronProxy.isEmpty()) {
            try {
                Class beanClass = Class.forName(getClass().getPackage().getName() + ".bean." + strPronProxy);
                ret = gson.fromJson(jsonStr, beanClass);
            } catch (Exception e) {

            }
        }
        return ret;
    }

    private void inject() {

        // Only fields declared on this class itself are scanned; for each ProtocolProxyAttr, value
        // gives the id and className the simple class name.
        for (Field o : getClass().getDeclaredFields()) {
            for (Annotation anno : o.getAnnotations()) {
                boolean isProxy = anno.annotationType().equals(ProtocolProxyAttr.class);
                try {
                    if (isProxy) {
                        o.getType();
                        ProtocolProxyAttr _attr = ProtocolProxyAttr.class.cast(anno);
                        if (_attr != null) {
                            // When two annotations share an id, the one scanned last wins, and
                            // getDeclaredFields returns fields in no guaranteed order.
                            if (dictProtocols.containsKey(_attr.value())) {
                                dictProtocols.put(_attr.value(), _attr.className());
                            } else {
                                dictProtocols.put(_attr.value(), _attr.className());
                            }
                        }
                    }
                } catch (Exception ex) {
                }

            }
        }
    }


    static private BeanFactory _ms_instance = null;
    private Map<Integer, String> dictProtocols = new HashMap<>();

    private Gson gson = null;
}
