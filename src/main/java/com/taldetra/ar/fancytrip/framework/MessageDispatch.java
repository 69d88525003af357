/*
 * Routes messages keyed by TMsg to the handlers registered for that key, calling each one with the
 * key and a free-form parameter. Handlers are kept per key in a list in registration order.
 * DispathMessage walks that list, while the register and unregister methods edit it. Registering
 * the same handler twice makes it run twice per dispatch.
 */
package com.taldetra.ar.fancytrip.framework;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 消息分发类
 */
public class MessageDispatch<TMsg> {

    /**
     * Callback that receives the message key and the parameter passed to DispathMessage.
     */
    public interface IMessageHandler<T>
    {
        void Exec(T msg, Object param);
    }

    //监听者
    Map<TMsg, List<IMessageHandler>> _handlers = new HashMap<TMsg, List<IMessageHandler>>();

    /**
     * 注入监听器
     * @param msg 消息ID
     * @param handler 处理器
     */
    public void registerMsgHandler(TMsg msg, IMessageHandler<TMsg> handler) {

        // A key mapped to a null list gets a fresh list; otherwise the handler is appended,
        // duplicates included.
        if (_handlers.containsKey(msg)) {
            //添加监听
            List<IMessageHandler> subHandlers = _handlers.get(msg);
            if (subHandlers != null) {
                subHandlers.add(handler);
            } else {
                _handlers.remove(msg);

                List<IMessageHandler> newSubHandlers = new LinkedList<>();
                newSubHandlers.add(handler);
                _handlers.put(msg, newSubHandlers);
            }


        } else {
            List<IMessageHandler> subHandlers = new LinkedList<>();
            subHandlers.add(handler);

            _handlers.put(msg, subHandlers);
        }
    }

    /**
     * 移除注入
     * @param msg 消息ID
     * @param handler 处理器
     */
    public void unregisterMsgHandler(TMsg msg, IMessageHandler<TMsg> handler) {

        if (_handlers.containsKey(msg)) {
            List<IMessageHandler> subHandlers = _handlers.get(msg);
            if (subHandlers != null) {
                // Removes only the first occurrence of the handler; unregisterHandler removes all
                // of them.
                subHandlers.remove(handler);
            }
        }
    }

    /**
     * 移除处理器的所有注入: the handler leaves every message it was registered for.
     * @param handler 处理器
     */
    public void unregisterHandler(IMessageHandler<TMsg> handler) {
        for (List<IMessageHandler> subHandlers : _handlers.values()) {
            if (subHandlers != null) {
                subHandlers.removeAll(Collections.singleton(handler));
            }
        }
    }

    /**
     * 卸载指定消息的所有监听
     * @param msg 消息ID
     */
    public void unregisterMsg(TMsg msg)
    {
        if (_handlers.containsKey(msg))
        {
            // Empties the list but keeps the key, so later registrations reuse it.
            _handlers.get(msg).clear();
        }

    }

    /**
     * 卸载所有消息
     */
    public void unregisterAllMsg()
    {
        _handlers.clear();
    }

    /**
     * 分发消息
     * @param msg 消息ID
     * @param param 附带数据
     */
    public void DispathMessage(TMsg msg, Object param) {

        // Unknown keys do nothing. The loop walks the live list, so a handler that registers or
        // unregisters for the same key inside Exec changes the list being iterated.
        final List<IMessageHandler> subHandlers = _handlers.get(msg);
        if (subHandlers != null) {
            for (IMessageHandler _handler : subHandlers) {
                if (_handler != null) {
                    _handler.Exec(msg, param);
                }
            }

        }

    }
}
