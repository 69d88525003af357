/*
 * FIFO queue on a LinkedList: Push appends at the tail, Pop takes from the head, and at and Vister
 * read in insertion order.
 */
package com.taldetra.ar.fancytrip.framework;

import java.util.LinkedList;
import java.util.List;

public class ObjList<T> {
    public interface VisterCall<T>{
        void vister(T obj);
    }

    protected List<T> listObjs = new LinkedList<T>();

    /**
     * 获取成员数量
     * @return 成员数量
     */
    public int size(){
        return listObjs.size();
    }


    /**
     * 根据索引获取对象
     * @param i 索引
     * @return 对象
     */
    public T at(int i){
        // Indexes at or past the end return null; a negative index still reaches LinkedList.get,
        // which throws.
        if (size() <= i){
            return null;
        }

        return listObjs.get(i);
    }

    public void Push(T t){
        listObjs.add(t);
    }

    public T Pop(){
        T res;

        // An empty list yields null instead of throwing.
        if (size()<=0){
            res = null;
        }else{
            res = listObjs.get(0);
            listObjs.remove(0);
        }

        return res;
    }

    /**
     * 遍历所有对象
     * @param call 方法回调
     */
    public void Vister(VisterCall<T> call){
        for(T item : listObjs){
            if (call != null)
                call.vister(item);
        }
    }

    public void Clear(){
        listObjs.clear();
    }

}
