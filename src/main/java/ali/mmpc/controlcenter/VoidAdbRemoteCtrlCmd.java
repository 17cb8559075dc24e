/*
 * Commands with no argument. Each maps an action string to one call on the AV engine command set
 * or on the P2P settings singleton, and one command logs all actions. The receiver finds a
 * constant by its action string and calls execute(). For these constants the int and string
 * overloads only log. Most enable/disable pairs call the same engine command with opposite flags,
 * so the last broadcast received decides the state.
 */
package ali.mmpc.controlcenter;

import ali.mmpc.interfaces.AvEngineCommand;
import ali.mmpc.interfaces.P2PSettings;
import ali.mmpc.util.FileUtils;
import ali.mmpc.util.LoggerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public enum VoidAdbRemoteCtrlCmd implements AdbRemoteCtrlCmd {
    /**
     * Lists only this enum's actions, not the int or string commands.
     */
    printAllActions("m.actions") {
        @Override
        public void execute() {
            logger.debug("\n all actions :");
            List<String> strList = new ArrayList<>();
            for (VoidAdbRemoteCtrlCmd cmd: VoidAdbRemoteCtrlCmd.values()) {
                strList.add(cmd.getCmdStr());
            }

            // Sorting makes the logged list alphabetical whatever the declaration order, e.g.
            // m.actions comes before m.audiohp.disable.
            Collections.sort(strList);
            StringBuffer sb = new StringBuffer();
            for (String str : strList) {
                sb.append(str);
                sb.append("\n");
            }
            logger.debug(sb.toString());
        }
    },

    /**
     * Microphone recording and playout recording each start and stop through their own pair of
     * engine commands.
     */
    startRecordingMicrophone("m.record.start") {
        @Override
        public void execute() {
            AvEngineCommand.startRecordingMicrophone.execute();
        }
    },

    stopRecordingMicrophone("m.record.stop") {
        @Override
        public void execute() {
            AvEngineCommand.stopRecordingMicrophone.execute();
        }
    },
    startRecordingPlayout("m.playout.start") {
        @Override
        public void execute() {
            AvEngineCommand.startRecordingPlayout.execute();
        }
    },
    stopRecordingPlayout("m.playout.stop") {
        @Override
        public void execute() {
            AvEngineCommand.stopRecordingPlayout.execute();
        }
    },
    //videoSend controll
    enableVideoSend("m.videosend.enable") {
        @Override
        public void execute() {
            AvEngineCommand.enableVideoSend.execute(true);
        }
    },
    disableVideoSend("m.videosend.disable") {
        @Override
        public void execute() {
            AvEngineCommand.enableVideoSend.execute(false);
        }
    },
    enableVideoReceive("m.videorecv.enable") {
        @Override
        public void execute() {
            // Switches receiving back on by leaving drop mode with value 0. The int command
            // m.recvpacket.lost uses the same engine command.
            AvEngineCommand.setVideoRecvDropPackMode.execute(false, 0);
        }
    },
    disableVideoReceive("m.videorecv.disable") {
        @Override
        public void execute() {
            // Enters drop mode with 100, so m.recvpacket.lost sent with key 100 makes exactly the
            // same call.
            AvEngineCommand.setVideoRecvDropPackMode.execute(true, 100);
        }
    },

    //audioSend control
    enableAudioSend("m.audiosend.enable") {
        @Override
        public void execute() {
            AvEngineCommand.enableAudioSend.execute(true);
        }
    },
    disableAudioSend("m.audiosend.disable") {
        @Override
        public void execute() {
            AvEngineCommand.enableAudioSend.execute(false);
        }
    },
    enableAudioReceive("m.audiorecv.enable") {
        @Override
        public void execute() {
            AvEngineCommand.enableAudioReceive.execute(true);
        }
    },
    disableAudioReceive("m.audiorecv.disable") {
        @Override
        public void execute() {
            AvEngineCommand.enableAudioReceive.execute(false);
        }
    },
    enableAudioHighPriority("m.audiohp.enable") {
        @Override
        public void execute() {
            AvEngineCommand.enableAudioHighPriority.execute(true);
        }
    },

    disableAudioHighPriority("m.audiohp.disable") {
        @Override
        public void execute() {
            AvEngineCommand.disableAudioHighPriority.execute(false);
        }
    },

    //enableVirtualMicPhone
    enableVirtualMicPhone("m.vm.enable") {
        @Override
        public void execute() {
            // The existence check only logs, and playback is requested with this path whether or
            // not the file exists.
            String wavFilePath = "/sdcard/mmpc/test_mic.wav";
            if (!FileUtils.isFileExist(wavFilePath))
            {
                logger.debug("file not exist");
            }
            AvEngineCommand.startPlayingFileAsMicrophone.execute(wavFilePath);
        }
    },
    disableVirtualMicPhone("m.vm.disable") {
        @Override
        public void execute() {
            AvEngineCommand.stopPlayingFileAsMicrophone.execute();
        }
    },

    //set webrtc log level to debug
    setWebrtcLogLevel2Debug("m.webrtclog.debug") {
        @Override
        public void execute() {
            // Both log-level constants turn engine logging on and differ only in the level value
            // they pass.
            AvEngineCommand.enableAvEngineLog.execute(true, 2048);
        }
    },
    setWebrtcLogLevel2Error("m.webrtclog.error") {
        @Override
        public void execute() {
            AvEngineCommand.enableAvEngineLog.execute(true, 4);
        }
    },

    enableAvDataViaServer("m.viaserver.enable") {
        @Override
        public void execute() {
            // Both via-server constants change the shared P2PSettings instance rather than calling
            // the engine.
            P2PSettings.getInstance().enableAvDataViaServer(true);
        }
    },
    disableAvDataViaServer("m.viaserver.disable") {
        @Override
        public void execute() {
            P2PSettings.getInstance().enableAvDataViaServer(false);
        }
    },

    //server in test mode
    enableServerInTestMode("m.server.test") {
        @Override
        public void execute() {
            // m.server.test sets the test-environment flag and m.server.online clears it.
            P2PSettings.getInstance().setServerInTestEnv(true);
        }
    },
    disableServerInTestMode("m.server.online") {
        @Override
        public void execute() {
            P2PSettings.getInstance().setServerInTestEnv(false);
        }
    };

    public static final Logger logger = LoggerUtil.getLogger("mmpj_command");
    /**
     * Compared with the broadcast action. Every constant passes a string to the constructor, so
     * the empty default is always replaced.
     */
    String cmdStr = "";

    /**
     * Every constant here overrides execute(), so only the int and string overloads ever reach
     * these logging bodies.
     */
    @Override
    public void execute() {
        logger.debug("unimplements");
    }
    @Override
    public void execute(int arg) {
        logger.debug("unimplements");
    }

    @Override
    public void execute(String arg) {
        logger.debug("unimplements");
    }

    VoidAdbRemoteCtrlCmd(String cmdStr) {
        this.cmdStr = cmdStr;
    }

    public String getCmdStr() {
        return cmdStr;
    }

}
