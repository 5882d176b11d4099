// Stand-in for brigadier's CommandDispatcher: registers command trees and runs a typed line against them.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private static final Pattern TOKEN = Pattern.compile("\\s*(\"[^\"]*\"|[^\\s\"]+)");

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Walks the tree token by token; nodes whose requirement the source fails are not offered. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String token : tokens(input)) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : children) {
                // The first child in registration order that accepts the token wins and no later
                // child is tried; brigadier instead parses every relevant child and keeps the best
                // result.
                Object value = child.requirement.test(source) ? child.parse(token) : null;
                if (value != null) {
                    next = child;
                    if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                        arguments.put(argument.name, value);
                    }
                    break;
                }
            }
            if (next == null) {
                throw new CommandSyntaxException("Unknown or incorrect command at '" + token + "': " + input);
            }
            node = next;
            children = node.children;
        }
        if (node == null || node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    private static List<String> tokens(String input) throws CommandSyntaxException {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(input);
        while (matcher.lookingAt()) {
            tokens.add(matcher.group(1));
            matcher.region(matcher.end(), input.length());
        }
        if (!input.substring(matcher.regionStart()).isBlank()) {
            throw new CommandSyntaxException("Unclosed quoted string: " + input);
        }
        return tokens;
    }
}
