/*
 * Registers the client-side /worldtext command tree, whose subcommands clear, spawn or script
 * floating text through WorldTextManager. show places text in front of the camera and takes
 * optional trailing duration, animation and distance arguments, and each level fills in defaults
 * for the ones omitted. pos places text at fixed world coordinates, and every one of its arguments
 * is required. script plays a JSON file from the config folder. Durations are typed in seconds and
 * passed on as milliseconds. Nothing is added to the dispatcher until register() has hooked the
 * Fabric callback and that callback fires.
 */
package com.zaltalor.commands;

import com.zaltalor.worldtext.AnimationType;
import com.zaltalor.worldtext.WorldTextManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class WorldTextCommand {

    /**
     * Only subscribes; the tree is built in registerCommands each time Fabric raises the client
     * command registration event.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register(WorldTextCommand::registerCommands);
    }

    private static void registerCommands(CommandDispatcher<FabricClientCommandSource> dispatcher, CommandBuildContext buildContext) {
        // Each then adds a child node, and a node with executes lets the command run when input
        // stops there; nodes without one give an incomplete-command error.
        dispatcher.register(ClientCommands.literal("worldtext")
                .then(ClientCommands.literal("clear").executes(ctx -> {
                    WorldTextManager.getInstance().clearAll();
                    ctx.getSource().sendFeedback(Component.literal("§a[WorldText] Cleared all active 3D world texts!"));
                    // Brigadier takes the returned int as the command result; every branch here
                    // returns 1, including a script that failed to load.
                    return 1;
                }))
                .then(ClientCommands.literal("test").executes(ctx -> {
                    // Fixed demo text shown four blocks ahead for 3500 ms with the pop-scale
                    // animation, passing the same last two arguments as every other branch.
                    WorldTextManager.getInstance().addCameraRelativeText(
                        "CALL THE DOCTOR,", 4.0, 3500L, 
                        AnimationType.POP_SCALE, true, 0xFFFFFF
                    );
                    ctx.getSource().sendFeedback(Component.literal("§b[WorldText] Spawned test 3D world text in front of you!"));
                    return 1;
                }))
                .then(ClientCommands.literal("show")
                    .then(ClientCommands.argument("text", StringArgumentType.string())
                        .executes(ctx -> {
                            // string() accepts one word or a quoted phrase, so text with spaces
                            // must be quoted, e.g. /worldtext show "hello there"; with only text
                            // given, distance 4.0, 3000 ms and POP_SCALE are used, and no chat
                            // feedback is sent, unlike clear, test and pos.
                            String text = StringArgumentType.getString(ctx, "text");
                            WorldTextManager.getInstance().addCameraRelativeText(
                                text, 4.0, 3000L, AnimationType.POP_SCALE, true, 0xFFFFFF
                            );
                            return 1;
                        })
                        .then(ClientCommands.argument("duration", DoubleArgumentType.doubleArg(0.5, 60.0))
                            .executes(ctx -> {
                                String text = StringArgumentType.getString(ctx, "text");
                                // Brigadier rejects durations outside 0.5 to 60 seconds before
                                // this runs; the cast truncates the product, so 2.5 becomes 2500
                                // ms and 1.0005 becomes 1000 ms.
                                double duration = DoubleArgumentType.getDouble(ctx, "duration");
                                WorldTextManager.getInstance().addCameraRelativeText(
                                    text, 4.0, (long)(duration * 1000), AnimationType.POP_SCALE, true, 0xFFFFFF
                                );
                                return 1;
                            })
                            .then(ClientCommands.argument("anim", StringArgumentType.word())
                                .executes(ctx -> {
                                    String text = StringArgumentType.getString(ctx, "text");
                                    double duration = DoubleArgumentType.getDouble(ctx, "duration");
                                    // word() allows only unquoted characters, and the name is
                                    // turned into an animation by AnimationType.fromString rather
                                    // than checked by the parser.
                                    String animStr = StringArgumentType.getString(ctx, "anim");
                                    AnimationType anim = AnimationType.fromString(animStr);
                                    WorldTextManager.getInstance().addCameraRelativeText(
                                        text, 4.0, (long)(duration * 1000), anim, true, 0xFFFFFF
                                    );
                                    return 1;
                                })
                                .then(ClientCommands.argument("distance", DoubleArgumentType.doubleArg(1.0, 30.0))
                                    .executes(ctx -> {
                                        String text = StringArgumentType.getString(ctx, "text");
                                        double duration = DoubleArgumentType.getDouble(ctx, "duration");
                                        String animStr = StringArgumentType.getString(ctx, "anim");
                                        // A distance from 1 to 30 replaces the 4.0 default; each
                                        // deeper executes reads every earlier argument again
                                        // because the context only exposes arguments by name.
                                        double distance = DoubleArgumentType.getDouble(ctx, "distance");
                                        AnimationType anim = AnimationType.fromString(animStr);
                                        WorldTextManager.getInstance().addCameraRelativeText(
                                            text, distance, (long)(duration * 1000), anim, true, 0xFFFFFF
                                        );
                                        return 1;
                                    })
                                )
                            )
                        )
                    )
                )
                .then(ClientCommands.literal("pos")
                    .then(ClientCommands.argument("x", DoubleArgumentType.doubleArg())
                        .then(ClientCommands.argument("y", DoubleArgumentType.doubleArg())
                            .then(ClientCommands.argument("z", DoubleArgumentType.doubleArg())
                                .then(ClientCommands.argument("duration", DoubleArgumentType.doubleArg(0.5, 60.0))
                                    .then(ClientCommands.argument("anim", StringArgumentType.word())
                                        .then(ClientCommands.argument("text", StringArgumentType.string())
                                            .executes(ctx -> {
                                                // Only the full chain ending in text has executes,
                                                // so pos needs x, y, z, duration and anim first,
                                                // with the possibly quoted text last.
                                                double x = DoubleArgumentType.getDouble(ctx, "x");
                                                double y = DoubleArgumentType.getDouble(ctx, "y");
                                                double z = DoubleArgumentType.getDouble(ctx, "z");
                                                double duration = DoubleArgumentType.getDouble(ctx, "duration");
                                                String animStr = StringArgumentType.getString(ctx, "anim");
                                                String text = StringArgumentType.getString(ctx, "text");
                                                
                                                AnimationType anim = AnimationType.fromString(animStr);
                                                WorldTextManager.getInstance().addFixedWorldText(
                                                    text, new Vec3(x, y, z), (long)(duration * 1000), anim, true, 0xFFFFFF
                                                );
                                                // Coordinates are echoed as parsed doubles, e.g. 10
                                                // typed becomes 10.0 in the message.
                                                ctx.getSource().sendFeedback(Component.literal("§a[WorldText] Placed 3D text at (" + x + ", " + y + ", " + z + ")"));
                                                return 1;
                                            })
                                        )
                                    )
                                )
                            )
                        )
                    )
                )
                .then(ClientCommands.literal("script")
                    .then(ClientCommands.argument("file", StringArgumentType.string())
                        .executes(ctx -> {
                            String fileName = StringArgumentType.getString(ctx, "file");
                            // Appends the extension only when it is missing: intro becomes
                            // intro.json, and intro.json stays unchanged.
                            if (!fileName.endsWith(".json")) {
                                fileName += ".json";
                            }
                            // Scripts resolve under <config dir>/zaltalor/scripts/.
                            File scriptFile = new File(FabricLoader.getInstance().getConfigDir().toFile(), "zaltalor/scripts/" + fileName);
                            // A false result only picks the red message, which shows the absolute
                            // path that was tried.
                            boolean success = WorldTextManager.getInstance().loadAndPlayScript(scriptFile);
                            if (success) {
                                ctx.getSource().sendFeedback(Component.literal("§a[WorldText] Playing script: " + fileName));
                            } else {
                                ctx.getSource().sendFeedback(Component.literal("§c[WorldText] Failed to load script from: " + scriptFile.getAbsolutePath()));
                            }
                            return 1;
                        })
                    )
                )
        );
    }
}
