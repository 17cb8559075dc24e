/*
 * Commands that need no argument, each a constant whose body overrides execute(). Each one
 * forwards to an engine command, the P2PSettings singleton, the native P2P session or the meeting
 * session. The action string passed to each constructor is what the filter registers and the
 * receiver compares against, so it must be unique across all three command enums. Session-based
 * commands fetch their instance on every call and do nothing, or only log, when none exists, so
 * sending them before a session starts has no effect beyond a log line.
 */
package ali.mmpc.controlcenter.adb;

import ali.mmpc.interfaces.AvEngineCommand;
import ali.mmpc.interfaces.P2PSettings;
import ali.mmpc.mt_session.impl.MTSession;
import ali.mmpc.session.p2p.P2PSessionNative;
import ali.mmpc.util.FileUtils;
import ali.mmpc.util.LoggerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.a.b.l;

public enum VoidAdbRemoteCtrlCmd implements AdbRemoteCtrlCmd {

	/**
	 * Lists only this enum's action strings; int and String commands are not included.
	 */
	printAllActions         ("m.actions") {
		@Override
		public final void execute() {
			logger.debug("\n all actions :");
			List<String> actions = new ArrayList<String>();
            for (VoidAdbRemoteCtrlCmd action : VoidAdbRemoteCtrlCmd.values()) {
				actions.add(action.getCmdStr());
			}
            // The sort is lexicographic, so "m.actions" comes before "m.audiohp.disable" and
            // "m.meeting.*" comes before "m.netengin.*".
            Collections.sort(actions);
			StringBuffer sb = new StringBuffer();
			for (String action:actions) {
				sb.append(action).append("\n");
			}
			logger.debug(sb.toString());
		}
	},
	/**
	 * Each start/stop pair below maps to its own engine command. No state is kept here, so a stop
	 * sent without a start is forwarded as is.
	 */
	startRecordingMicrophone ("m.record.start") {
		@Override
		public final void execute() {
			AvEngineCommand.startRecordingMicrophone.execute();

		}
	},

	stopRecordingMicrophone	("m.record.stop") {
		@Override
		public final void execute() {
            AvEngineCommand.stopRecordingMicrophone.execute();
		}
	},

	startRecordingPlayout	("m.playout.start") {
		@Override
		public final void execute() {
            AvEngineCommand.startRecordingPlayout.execute();
		}
	},

	stopRecordingPlayout	("m.playout.stop") {
		@Override
		public final void execute() {
            AvEngineCommand.stopRecordingPlayout.execute();
		}
	},

	/**
	 * Video send uses a single engine command with a boolean: true here and false in
	 * disableVideoSend.
	 */
	enableVideoSend			("m.videosend.enable") {
		@Override
		public final void execute() {
            AvEngineCommand.enableVideoSend.execute(true);
		}
	},

	disableVideoSend		("m.videosend.disable") {
		@Override
		public final void execute() {
            AvEngineCommand.enableVideoSend.execute(false);
		}
	},

	/**
	 * Video receive has no on/off command of its own. Enabling clears drop mode with 0 and
	 * disabling sets it with 100, through the same call m.recvpacket.lost makes with a chosen
	 * value.
	 */
	enableVideoReceive		("m.videorecv.enable") {
		@Override
		public final void execute() {
            AvEngineCommand.setVideoRecvDropPackMode.execute(false, 0);
		}
	},

	disableVideoReceive		("m.videorecv.disable") {
		@Override
		public final void execute() {
            AvEngineCommand.setVideoRecvDropPackMode.execute(true, 100);
		}
	},

	/**
	 * Audio send and audio receive each follow the same pattern: one engine command, given true to
	 * enable and false to disable.
	 */
	enableAudioSend			("m.audiosend.enable") {
		@Override
		public final void execute() {
            AvEngineCommand.enableAudioSend.execute(true);
		}
	},

	disableAudioSend		("m.audiosend.disable") {
		@Override
		public final void execute() {
            AvEngineCommand.enableAudioSend.execute(false);
		}
	},

	enableAudioReceive		("m.audiorecv.enable") {
		@Override
		public final void execute() {
            AvEngineCommand.enableAudioReceive.execute(true);
		}
	},

	disableAudioReceive		("m.audiorecv.disable") {
		@Override
		public final void execute() {
            AvEngineCommand.enableAudioReceive.execute(false);
		}
	},

	enableAudioHighPriority	("m.audiohp.enable") {
		@Override
		public final void execute() {
            AvEngineCommand.enableAudioHighPriority.execute(true);
		}
	},

	disableAudioHighPriority("m.audiohp.disable") {
		@Override
		public final void execute() {
            AvEngineCommand.disableAudioHighPriority.execute(false);
		}
	},

	/**
	 * Uses a fixed path on external storage. The existence check only logs, and the path is passed
	 * to the engine either way.
	 */
	enableVirtualMicPhone	("m.vm.enable") {
		@Override
		public final void execute() {
            String fileName = "/sdcard/mmpc/test_mic.wav";
            if (!FileUtils.isFileExist(fileName)) {
                logger.debug("file not exist");
            }
            AvEngineCommand.startPlayingFileAsMicrophone.execute(fileName);
		}
	},

	/**
	 * Stops the file playback that enableVirtualMicPhone started.
	 */
	disableVirtualMicPhone	("m.vm.disable") {
		@Override
		public final void execute() {
            AvEngineCommand.stopPlayingFileAsMicrophone.execute();
		}
	},

	/**
	 * Both engine log commands pass true to enable logging and differ only in the level value:
	 * 2048 here and 4 in the error command.
	 */
	setWebrtcLogLevel2Debug	("m.webrtclog.debug") {
		@Override
		public final void execute() {
            int loglevel = 2048;
            AvEngineCommand.enableAvEngineLog.execute(true, loglevel);
		}
	},

	setWebrtcLogLevel2Error	("m.webrtclog.error") {
		@Override
		public final void execute() {
            int loglevel = 4;
            AvEngineCommand.enableAvEngineLog.execute(true, loglevel);
		}
	},

	/**
	 * Each settings pair writes one boolean on the P2PSettings singleton: true for the enable or
	 * test form and false for the other.
	 */
	enableAvDataViaServer	("m.viaserver.enable") {
		@Override
		public final void execute() {
			P2PSettings.getInstance().enableAvDataViaServer(true);
		}
	},

	disableAvDataViaServer	("m.viaserver.disable") {
		@Override
		public final void execute() {
			P2PSettings.getInstance().enableAvDataViaServer(false);
		}
	},

	/**
	 * m.server.test sets the test-environment flag and m.server.online clears it.
	 */
	enableServerInTestMode	("m.server.test") {
		@Override
		public final void execute() {
			P2PSettings.getInstance().setServerInTestEnv(true);
		}
	},

	disableServerInTestMode	("m.server.online") {
		@Override
		public final void execute() {
			P2PSettings.getInstance().setServerInTestEnv(false);
		}
	},

    /**
     * Native-session commands look up the instance on each call and skip silently when it is null.
     * The recording commands log only after the call has been made.
     */
    setNetenginLogLevelAsInfo	("m.netenginlog.info") {
        @Override
        public final void execute() {
            P2PSessionNative p2PSessionNative = P2PSessionNative.getP2PSessionNativeInstance();
            if (null != p2PSessionNative) {
                p2PSessionNative.setNetenginLogLevelAsInfo();
            }
        }
    },

    setNetenginLogLevelAsVerbose	("m.netenginlog.verbose") {
        @Override
        public final void execute() {
            P2PSessionNative p2PSessionNative = P2PSessionNative.getP2PSessionNativeInstance();
            if (null != p2PSessionNative) {
                p2PSessionNative.setNetenginLogLevelAsVerbose();
            }
        }
    },

    startRecordAudioRtpStream   ("m.netengin.startRecordAudioRtpStream") {
        @Override
        public final void execute() {
            P2PSessionNative p2PSessionNative = P2PSessionNative.getP2PSessionNativeInstance();
            if (null != p2PSessionNative) {
                p2PSessionNative.startRecordAudioRtpStream();
                logger.debug("\nm.netengin.startRecordAudioRtpStream\n");
            }
        }
    },

    stopRecordAudioRtpStream    ("m.netengin.stopRecordAudioRtpStream") {
        @Override
        public final void execute() {
            P2PSessionNative p2PSessionNative = P2PSessionNative.getP2PSessionNativeInstance();
            if (null != p2PSessionNative) {
                p2PSessionNative.stopRecordAudioRtpStream();
                logger.debug("\nm.netengin.stopRecordAudioRtpStream\n");
            }
        }
    },

    startRecordVideoRtpStream   ("m.netengin.startRecordVideoRtpStream") {
        @Override
        public final void execute() {
            P2PSessionNative p2PSessionNative = P2PSessionNative.getP2PSessionNativeInstance();
            if (null != p2PSessionNative) {
                p2PSessionNative.startRecordVideoRtpStream();
                logger.debug("\nm.netengin.startRecordVideoRtpStream\n");
            }
        }
    },

    stopRecordVideoRtpStream    ("m.netengin.stopRecordVideoRtpStream") {
        @Override
        public final void execute() {
            P2PSessionNative p2PSessionNative = P2PSessionNative.getP2PSessionNativeInstance();
            if (null != p2PSessionNative) {
                p2PSessionNative.stopRecordVideoRtpStream();
                logger.debug("\nm.netengin.stopRecordVideoRtpStream\n");
            }
        }
    },

    /**
     * The meeting recording pair logs the attempt and also logs when no MTSession exists, whereas
     * the log-level commands below skip silently.
     */
    startRecordAllRtpStream     ("m.meeting.startRecordAllRtpStream") {
        @Override
        public final void execute() {
            logger.debug("startRecordAllRtpStream execute() start");
            MTSession mtSession = MTSession.getMTSessionInstance();
            if (null != mtSession) {
                mtSession.startRecordAllRtpStream();
            }
            else {
                logger.debug("startRecordAllRtpStream execute() fail, curInstance is null!");
            }
        }
    },

    stopRecordAllRtpStream      ("m.meeting.stopRecordAllRtpStream") {
        @Override
        public final void execute() {
            logger.debug("stopRecordAllRtpStream execute() start");
            MTSession mtSession = MTSession.getMTSessionInstance();
            if (null != mtSession) {
                mtSession.stopRecordAllRtpStream();
            }
            else {
                logger.debug("stopRecordAllRtpStream execute() fail, curInstance is null!");
            }
        }
    },

    /**
     * The three log-level commands map one to one onto the MTSession setters for error, verbose
     * and debug.
     */
    setMtSessionLogLevelError   ("m.meeting.setMtSessionLogLevel.Error") {
        @Override
        public final void execute() {
            MTSession mtSession = MTSession.getMTSessionInstance();
            if (null != mtSession) {
                mtSession.setMtSessionLogLevelAsError();
            }
        }
    },

    setMtSessionLogLevelVerbose ("m.meeting.setMtSessionLogLevel.Verbose") {
        @Override
        public final void execute() {
            MTSession mtSession = MTSession.getMTSessionInstance();
            if (null != mtSession) {
                mtSession.setMtSessionLogLevelAsVerbose();
            }
        }
    },

    setMtSessionLogLevelDebug   ("m.meeting.setMtSessionLogLevel.Debug") {
        @Override
        public final void execute() {
            MTSession mtSession = MTSession.getMTSessionInstance();
            if (null != mtSession) {
                mtSession.setMtSessionLogLevelAsDebug();
            }
        }
    };

	public final static l logger = LoggerUtil.getLogger("mmpj_command");
	/**
	 * Action string that the receiver compares with the intent action; the constructor sets it
	 * once.
	 */
	String cmdStr = "";

	VoidAdbRemoteCtrlCmd(String cmdStr) {
		this.cmdStr = cmdStr;
	}

	/**
	 * The default bodies for all three forms only log, so each constant answers only the form it
	 * overrides. For this enum the receiver always calls execute().
	 */
	@Override
	public void execute() {
		logger.debug("unimplements");
	}

	@Override
	public void execute(int param) {
		logger.debug("unimplements");
	}

	@Override
	public void execute(String param) {
		logger.debug("unimplements");
	}

	/**
	 * Read by the filter when registering actions and by the receiver when matching broadcasts.
	 */
	public String getCmdStr() {
		return this.cmdStr;
	}
}
