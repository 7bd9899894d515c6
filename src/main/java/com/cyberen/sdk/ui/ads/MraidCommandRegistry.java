/*
 * Maps MRAID command names to factories that build the matching MraidCommand for a view and its
 * parameters. The table is filled once, when the class loads, with four names. createCommand looks
 * up a name and builds a fresh command on each call, so no command object is shared between calls
 * or views.
 */
package com.cyberen.sdk.ui.ads;

import java.util.HashMap;
import java.util.Map;

class MraidCommandRegistry {
    private static Map<String, MraidCommandFactory> commandMap;

    static {
        commandMap = new HashMap<String, MraidCommandFactory>();
        commandMap.put("close", new MraidCommandFactory() {
            @Override
            public MraidCommand create(Map<String, String> params, MraidView view) {
                return new MraidCommandClose(params, view);
            }
        });
        commandMap.put("expand", new MraidCommandFactory() {
            @Override
            public MraidCommand create(Map<String, String> params, MraidView view) {
                return new MraidCommandExpand(params, view);
            }
        });
        // The key is all lower case, and lookup is exact, so a name such as "useCustomClose" finds
        // no factory.
        commandMap.put("usecustomclose", new MraidCommandFactory() {
            @Override
            public MraidCommand create(Map<String, String> params, MraidView view) {
                return new MraidCommandUseCustomClose(params, view);
            }
        });
        commandMap.put("open", new MraidCommandFactory() {
            @Override
            public MraidCommand create(Map<String, String> params, MraidView view) {
                return new MraidCommandOpen(params, view);
            }
        });
    }

    /**
     * One anonymous implementation per command name. Each creates the command with the caller's
     * params and view unchanged.
     */
    private interface MraidCommandFactory {
        MraidCommand create(Map<String, String> params, MraidView view);
    }

    /**
     * An unknown name, or null, finds no factory and returns null, so callers must check the
     * result before calling execute.
     */
    static MraidCommand createCommand(String commandName, Map<String, String> params, MraidView view) {
        MraidCommand result = null;
        MraidCommandFactory cf = commandMap.get(commandName);
        if (null != cf)
            result = cf.create(params, view);
        return result;
    }
}
