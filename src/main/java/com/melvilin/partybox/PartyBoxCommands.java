/*
 * Builds the client-side /partybox command tree when the client command registration event fires,
 * and forwards every subcommand to the matching send method on PartyBoxClient.STREAM_CLIENT.
 * Channel arguments are Brigadier integers bounded to 1..MAX_CHANNELS, so out-of-range numbers
 * fail parsing and never reach an executes block. Every executes block returns 1 once the call
 * returns, without checking what the stream client did with the command. songlist runs with or
 * without a channel, and status takes no arguments.
 */
package com.melvilin.partybox;

import com.melvilin.partybox.config.PartyBoxConfig;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

public final class PartyBoxCommands {
    /**
     * Suggests each channel from 1 up to MAX_CHANNELS, the same range the integer arguments
     * accept; with MAX_CHANNELS at 4 it offers 1, 2, 3 and 4.
     */
    private static final SuggestionProvider<FabricClientCommandSource> CHANNEL_SUGGESTIONS = (context, builder) -> {
        for (int channel = 1; channel <= PartyBoxConfig.MAX_CHANNELS; channel++) {
            builder.suggest(channel);
        }
        return builder.buildFuture();
    };

    /**
     * Asks the stream client for song names each time suggestions are built, so the list follows
     * whatever it currently holds; STREAM_CLIENT has to be set first, which PartyBoxClient does
     * before calling register.
     */
    private static final SuggestionProvider<FabricClientCommandSource> SOUND_SUGGESTIONS = (context, builder) -> {
        for (String sound : PartyBoxClient.STREAM_CLIENT.getSongSuggestions()) {
            builder.suggest(sound);
        }
        return builder.buildFuture();
    };

    /**
     * Holds only static members, so it is never instantiated.
     */
    private PartyBoxCommands() {
    }

    /**
     * Only attaches a callback; the tree is built when the event fires, under the literal root
     * taken from MOD_ID.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommands.literal(PartyBoxClient.MOD_ID)
                        .then(ClientCommands.literal("play")
                                .then(ClientCommands.argument("channel", IntegerArgumentType.integer(1, PartyBoxConfig.MAX_CHANNELS))
                                        .suggests(CHANNEL_SUGGESTIONS)
                                        .then(ClientCommands.argument("sound", StringArgumentType.string())
                                                .suggests(SOUND_SUGGESTIONS)
                                                .executes(context -> {
                                                    // Already range-checked by the argument type: a 0 or
                                                    // a value above MAX_CHANNELS is rejected while
                                                    // parsing.
                                                    int channel = IntegerArgumentType.getInteger(context, "channel");
                                                    // The sound uses StringArgumentType.string(), which
                                                    // also accepts a quoted string, so names containing
                                                    // spaces can be passed in quotes, unlike the word()
                                                    // arguments below.
                                                    String sound = StringArgumentType.getString(context, "sound");
                                                    PartyBoxClient.STREAM_CLIENT.sendPlayCommand(channel, sound);
                                                    return 1;
                                                }))))
                        .then(ClientCommands.literal("stop")
                                .then(ClientCommands.argument("channel", IntegerArgumentType.integer(1, PartyBoxConfig.MAX_CHANNELS))
                                        .suggests(CHANNEL_SUGGESTIONS)
                                        .executes(context -> {
                                            int channel = IntegerArgumentType.getInteger(context, "channel");
                                            // Stops the given channel, unlike the stop hotkey,
                                            // which calls the smart variant with no channel.
                                            PartyBoxClient.STREAM_CLIENT.sendStopCommand(channel);
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("skip")
                                .then(ClientCommands.argument("channel", IntegerArgumentType.integer(1, PartyBoxConfig.MAX_CHANNELS))
                                        .suggests(CHANNEL_SUGGESTIONS)
                                        .executes(context -> {
                                            int channel = IntegerArgumentType.getInteger(context, "channel");
                                            // Skip and back here name a channel explicitly, while
                                            // the F9 and F6 hotkeys go through the smart methods
                                            // instead.
                                            PartyBoxClient.STREAM_CLIENT.sendSkipCommand(channel);
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("back")
                                .then(ClientCommands.argument("channel", IntegerArgumentType.integer(1, PartyBoxConfig.MAX_CHANNELS))
                                        .suggests(CHANNEL_SUGGESTIONS)
                                        .executes(context -> {
                                            int channel = IntegerArgumentType.getInteger(context, "channel");
                                            PartyBoxClient.STREAM_CLIENT.sendBackCommand(channel);
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("pause")
                                .then(ClientCommands.argument("channel", IntegerArgumentType.integer(1, PartyBoxConfig.MAX_CHANNELS))
                                        .suggests(CHANNEL_SUGGESTIONS)
                                        .executes(context -> {
                                            int channel = IntegerArgumentType.getInteger(context, "channel");
                                            // Pause and resume are separate commands here, whereas
                                            // the pause hotkey calls a single toggle method.
                                            PartyBoxClient.STREAM_CLIENT.sendPauseCommand(channel);
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("resume")
                                .then(ClientCommands.argument("channel", IntegerArgumentType.integer(1, PartyBoxConfig.MAX_CHANNELS))
                                        .suggests(CHANNEL_SUGGESTIONS)
                                        .executes(context -> {
                                            int channel = IntegerArgumentType.getInteger(context, "channel");
                                            PartyBoxClient.STREAM_CLIENT.sendResumeCommand(channel);
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("loop")
                                .then(ClientCommands.argument("channel", IntegerArgumentType.integer(1, PartyBoxConfig.MAX_CHANNELS))
                                        .suggests(CHANNEL_SUGGESTIONS)
                                        .executes(context -> {
                                            int channel = IntegerArgumentType.getInteger(context, "channel");
                                            // Loop and shuffle likewise take an explicit channel,
                                            // unlike their hotkeys.
                                            PartyBoxClient.STREAM_CLIENT.sendLoopCommand(channel);
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("shuffle")
                                .then(ClientCommands.argument("channel", IntegerArgumentType.integer(1, PartyBoxConfig.MAX_CHANNELS))
                                        .suggests(CHANNEL_SUGGESTIONS)
                                        .executes(context -> {
                                            int channel = IntegerArgumentType.getInteger(context, "channel");
                                            PartyBoxClient.STREAM_CLIENT.sendShuffleCommand(channel);
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("playlist")
                                .then(ClientCommands.argument("channel", IntegerArgumentType.integer(1, PartyBoxConfig.MAX_CHANNELS))
                                        .suggests(CHANNEL_SUGGESTIONS)
                                        .then(ClientCommands.argument("playlist", StringArgumentType.word())
                                                .executes(context -> {
                                                    int channel = IntegerArgumentType.getInteger(context, "channel");
                                                    // word() accepts one unquoted token of letters,
                                                    // digits and _ - . + only, so a playlist name with
                                                    // spaces cannot be passed.
                                                    String playlist = StringArgumentType.getString(context, "playlist");
                                                    PartyBoxClient.STREAM_CLIENT.sendPlaylistCommand(channel, playlist);
                                                    return 1;
                                                }))))
                        .then(ClientCommands.literal("event")
                                .then(ClientCommands.argument("channel", IntegerArgumentType.integer(1, PartyBoxConfig.MAX_CHANNELS))
                                        .suggests(CHANNEL_SUGGESTIONS)
                                        .then(ClientCommands.argument("event", StringArgumentType.word())
                                                .executes(context -> {
                                                    int channel = IntegerArgumentType.getInteger(context, "channel");
                                                    String event = StringArgumentType.getString(context, "event");
                                                    // The event name follows the same single-token rule
                                                    // as the playlist name.
                                                    PartyBoxClient.STREAM_CLIENT.sendEventCommand(channel, event);
                                                    return 1;
                                                }))))
                        .then(ClientCommands.literal("songlist")
                                .executes(context -> {
                                    // The bare songlist form calls the no-argument overload;
                                    // adding a channel selects the per-channel overload below.
                                    PartyBoxClient.STREAM_CLIENT.sendSongListCommand();
                                    return 1;
                                })
                                .then(ClientCommands.argument("channel", IntegerArgumentType.integer(1, PartyBoxConfig.MAX_CHANNELS))
                                        .suggests(CHANNEL_SUGGESTIONS)
                                        .executes(context -> {
                                            int channel = IntegerArgumentType.getInteger(context, "channel");
                                            PartyBoxClient.STREAM_CLIENT.sendSongListCommand(channel);
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("status")
                                .executes(context -> {
                                    // Takes no channel; the literal's own executes handles the
                                    // whole command.
                                    PartyBoxClient.STREAM_CLIENT.sendCommandStatus();
                                    return 1;
                                }))
        ));
    }
}
