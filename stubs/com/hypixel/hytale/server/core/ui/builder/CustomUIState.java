/*
 * Stand-in for the game server API (stubs/): what a player's client holds of one custom HUD or
 * page: every command batch sent and the bindings. It refuses a document missing from the
 * plug-in's Common/UI/Custom/ resources and an #Id that none of the appended documents declares.
 */
package com.hypixel.hytale.server.core.ui.builder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CustomUIState {

    private static final Pattern DECLARED_ID = Pattern.compile("#(\\w+)\\s*\\{");

    private final Set<String> ids = new HashSet<>();
    private final List<UICommandBuilder> sent = new ArrayList<>();
    private final Map<String, UIEventBuilder.Binding> bindings = new HashMap<>();

    public void apply(UICommandBuilder ui) {
        for (UICommandBuilder.Command command : ui.getCommands()) {
            if (command.append()) {
                declare(command.selector());
            } else {
                check(command.selector());
            }
        }
        sent.add(ui);
    }

    public void bind(UIEventBuilder events) {
        for (UIEventBuilder.Binding binding : events.getBindings()) {
            check(binding.selector());
            bindings.put(binding.selector(), binding);
        }
    }

    public List<UICommandBuilder> getSent() {
        return sent;
    }

    public UIEventBuilder.Binding getBinding(String selector) {
        return bindings.get(selector);
    }

    /** The last value sent for a selector such as "#Id.Text", or null. */
    public Object get(String selector) {
        Object value = null;
        for (UICommandBuilder ui : sent) {
            for (UICommandBuilder.Command command : ui.getCommands()) {
                if (selector.equals(command.selector())) value = command.value();
            }
        }
        return value;
    }

    private void declare(String documentPath) {
        String resource = "Common/UI/Custom/" + documentPath;
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalArgumentException("No UI document " + resource);
            Matcher matcher = DECLARED_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (matcher.find()) ids.add(matcher.group(1));
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read UI document " + resource, e);
        }
    }

    private void check(String selector) {
        String id = selector.substring(1).split("\\.")[0];
        if (!selector.startsWith("#") || !ids.contains(id)) {
            throw new IllegalArgumentException("No element " + selector + " in the appended UI documents");
        }
    }
}
