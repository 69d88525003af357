/*
 * Keeps objects in a HashMap keyed by a long, with methods to add, look up, remove, copy and visit
 * them. Meger and MegerArray read each object's key by reflection from a named field, so batches
 * can be merged without the caller extracting keys. RomoveArray deletes a batch by key. Iteration
 * order follows the HashMap and is unspecified.
 */
package com.taldetra.ar.fancytrip.framework;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ObjHashSet<T> {
    public interface VisterCall<T>{
        void vister(T obj);
    }

    protected Map<Long, T> dictObjs =  new HashMap<Long, T>();

    /**
     * 清理所有对象
     */
    public void Clear(){
        dictObjs.clear();
    }

    /**
     * 获取成员数量
     * @return 成员数量
     */
    public int size(){
        return dictObjs.size();
    }

    /**
     * 根据键值查找对象
     * @param key 键值
     * @return 查找对象
     */
    public T find(long key){
        // Returns null when the key is absent.
        return dictObjs.get(key);
    }

    /**
     * 遍历所有对象
     * @param call 方法回调
     */
    public void Vister(VisterCall<T> call){
        for(HashMap.Entry<Long, T> item : dictObjs.entrySet()){
            if (call != null)
                call.vister(item.getValue());
        }
    }

    /**
     * 添加对象
     * @param key 键值
     * @param t 对象
     */
    public void Add(long key, T t){
        // An existing entry with the same key is replaced.
        dictObjs.put(key, t);
    }

    /**
     * 删除对象
     * @param key 键值
     * @return 删除对象
     */
    public T Remove(long key){
        return dictObjs.remove(key);
    }

    /**
     * 将所有对象封装为List
     * @return 对象列表
     */
    public List<T> toList(){
        // Builds a new list, so later changes to the set do not alter it.
        List<T> _lst = new LinkedList<T>();
        for(HashMap.Entry<Long, T> item : dictObjs.entrySet()){
            _lst.add(item.getValue());
        }

        return _lst;
    }

    /**
     * 填充对象，键值通过反射读取对象中名为keyName的long字段，读取失败的对象被忽略
     * @param keyName 键字段名
     * @param lstData 数据列表
     */
    public void Meger(String keyName, List<T> lstData){

        for (T t : lstData) {
            try{
                // getDeclaredField sees only fields declared on the object's own class, not
                // inherited ones, and getLong widens int, short, byte and char fields. Objects
                // whose key cannot be read, including null elements and inaccessible fields, are
                // skipped.
                long key = t.getClass().getDeclaredField(keyName).getLong(t);
                dictObjs.put(key, t);
            }catch(Exception e){

            }

        }
    }

    public void MegerArray(String keyName, T[] arrayData){
        for(T t : arrayData){
            try{
                long key = t.getClass().getDeclaredField(keyName).getLong(t);
                dictObjs.put(key, t);
            }catch(Exception e){

            }
        }
    }

    /**
     * 移除同步数据
     * @param array 要移除的键值
     */
    public void RomoveArray(long[] array){
        // Keys that are not present are ignored.
        if(array != null && array.length > 0){
            for (long delKey:array){
                dictObjs.remove(delKey);
            }
        }
    }
}
