/*
 * Routes incoming JSON messages to handler objects by integer command code. On its first use, the
 * shared instance scans its own fields for the `ProtocolProxyAttr` annotation and creates one
 * handler for each annotated field, storing it under the annotation's code. `DispatchMessage` then
 * looks up the handler for a code and passes the JSON payload to its `Exec`. The annotated fields
 * only describe which handler type goes with which code; the handlers actually used live in the
 * map.
 */
package com.taldetra.ar.fancytrip.controllers;

import com.google.gson.JsonElement;
import com.taldetra.ar.fancytrip.controllers.commands.CommandBase;
import com.taldetra.ar.fancytrip.controllers.commands.CommandCurrentSmsRequestId;
import com.taldetra.ar.fancytrip.controllers.commands.CommandDeletePlayerPost;
import com.taldetra.ar.fancytrip.controllers.commands.CommandLocForRoles;
import com.taldetra.ar.fancytrip.controllers.commands.CommandLocForTasks;
import com.taldetra.ar.fancytrip.controllers.commands.CommandLocForUsers;
import com.taldetra.ar.fancytrip.controllers.commands.CommandLocationLabelInfoResponse;
import com.taldetra.ar.fancytrip.controllers.commands.CommandLoginResponse;
import com.taldetra.ar.fancytrip.controllers.commands.CommandOrgInfosResponse;
import com.taldetra.ar.fancytrip.controllers.commands.CommandPlayerInfoResponse;
import com.taldetra.ar.fancytrip.controllers.commands.CommandPublishPlayerPostResponse;
import com.taldetra.ar.fancytrip.controllers.commands.CommandSetArticle;
import com.taldetra.ar.fancytrip.controllers.commands.CommandUpdatePlayerPostInfo;
import com.taldetra.ar.fancytrip.controllers.commands.CommandUpdatePlayerPostList;
import com.taldetra.ar.fancytrip.framework.ProtocolProxyAttr;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CommandFactory {

    /**
     * Lazily created by `shared()`, which also fills the handler map exactly once.
     */
    private static CommandFactory _ms_instance = null;

    /**
     * Keyed by the annotation value. Each entry is a fresh instance made by reflection, not the
     * object held in the matching field.
     */
    private Map<Integer, CommandBase> commandHandlers = new HashMap<>();

    /**
     * Each annotated field pairs a message code with a handler class. Adding a handler needs only
     * a new annotated field whose type extends `CommandBase` and has an accessible no-argument
     * constructor.
     */
    @ProtocolProxyAttr(1)
    private CommandLoginResponse commandLoginResponse;

    @ProtocolProxyAttr(14789478)
    private CommandUpdatePlayerPostInfo    commandUpdatePlayerPostInfo;
    @ProtocolProxyAttr(14745601)
    private CommandPlayerInfoResponse commandPlayerInfoResponse;
    @ProtocolProxyAttr(14745602)
    private CommandCurrentSmsRequestId commandCurrentSMSIdResponse;
    @ProtocolProxyAttr(14745603)
    private CommandOrgInfosResponse   commandOrgInfosResponse;
    @ProtocolProxyAttr(14760107)
    private CommandSetArticle         commandSetArticle;
    @ProtocolProxyAttr(14750217)
    private CommandDeletePlayerPost   commandDeletePlayerPost;
    @ProtocolProxyAttr(14706859)
    private CommandLocForRoles        commandLocRolesResponse;
    @ProtocolProxyAttr(14796459)
    private CommandLocForUsers        commandLocUsersResponse;
    @ProtocolProxyAttr(14714539)
    private CommandLocForTasks        commandLocTaskResponse;
    @ProtocolProxyAttr(14920790)
    private CommandUpdatePlayerPostList commandUpdatePlayerPostList;
    @ProtocolProxyAttr(14882987)
    private CommandLocationLabelInfoResponse  commandLocLabelInfosResponse;
    @ProtocolProxyAttr(14920364)
    private CommandPublishPlayerPostResponse  commandPublishPlayerPostResponse;

    /**
     * Initialize the Command by default
     */
    private void Injector() {
        // `getDeclaredFields` returns the fields in no guaranteed order, so if two fields share a
        // code, which handler wins the map slot is unspecified.
        Field[] Fields = getClass().getDeclaredFields();
        for (Field mField : Fields) {
            // Only annotations with runtime retention appear here. Unannotated fields, such as the
            // map and the instance, are passed over.
            Annotation[] mAnnotations = mField.getAnnotations();
            for (Annotation mAnnotation : mAnnotations) {
                if (mAnnotation.annotationType().equals(ProtocolProxyAttr.class)) {
                    try {
                        Class<?> mFieldType = mField.getType();
                        final int message = ProtocolProxyAttr.class.cast(mAnnotation).value();
                        // The handler is created from the field's declared type. The field itself
                        // is never assigned, so the annotated fields stay null.
                        commandHandlers.put(message, (CommandBase)mFieldType.newInstance());
                    } catch (Exception e) {
                        // Any reflection failure, such as a missing constructor or a type that is
                        // not a `CommandBase`, aborts the first `shared()` call instead of leaving
                        // a partly filled map.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * Message distribution, according to the instruction of transmission
     *
     * @param cmd the command
     * @param msg 传过来的参数
     */
    public void DispatchMessage(final int cmd, final JsonElement msg) {
        CommandBase handler = this.commandHandlers.get(cmd);
        // A code with no registered handler is silently ignored.
        if (null != handler) {
            handler.Exec(msg);
        }
    }

    /** Singleton **/
    public static CommandFactory shared() {
        if (null == _ms_instance) {
            // The instance is stored before `Injector` runs, so it is visible before its map is
            // filled.
            _ms_instance = new CommandFactory();
            _ms_instance.Injector();
        }
        return _ms_instance;
    }
}
