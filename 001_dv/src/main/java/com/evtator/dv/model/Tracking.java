/*
 * Defines the telemetry events the application records, one subclass per TrackingItemType. Each
 * subclass adds its own payload to what the base constructor captures: user and session ids from
 * TelemetryManager, the current time, the build hash, the release track and the OS string. Module
 * libraries and module names are kept only as SHA-1 hex digests. isSameContent lets a caller test
 * whether a new event repeats an earlier one. Only the two discovery items override it, so every
 * other type always reports different content.
 */
package com.evtator.dv.model;

import com.evtator.dv.util.OSUtil;
import com.evtator.dv.util.TelemetryManager;
import com.evtator.dv.util.VersionManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

public class Tracking {
	public static class TrackingItem {
		public enum TrackingItemType {
			APPLICATION_START,
			RUNTIME_CONNECT,
			APPLICATION_CLOSE,
			EXCEPTION,
			MODULE_START,
			DEVICE_DISCOVERY,
			MODULE_DISCOVERY
		}

		public final String uid;
		public final String sessionId;
		public final Date date;
		public final long timestamp;
		public final TrackingItemType type;
		public final String version;
		public final String track;
		public final String os;

		/**
		 * All common fields are read at construction, so an item records the state when it was
		 * created, not when it is sent; date and timestamp come from two separate clock reads.
		 */
		public TrackingItem(
			final TrackingItemType type) {
			this.uid = TelemetryManager.getUid();
			this.sessionId = TelemetryManager.getSessionId();
			this.date = new Date();
			this.timestamp = System.currentTimeMillis();
			this.type = type;
			this.version = VersionManager.getInstance().getGitHash();
			// The track is "stable" only when VersionManager reports a clean tag; every other
			// build counts as "master".
			this.track = VersionManager.getInstance().isCleanTag() ? "stable" : "master";
			this.os = OSUtil.getOSString();
		}

		public boolean isSameContent(TrackingItem other) {
			// Base class does nothing
			return false;
		}
	}

	public static class ApplicationStartTrackingItem extends TrackingItem {
		public final int screenWidth;
		public final int screenHeight;

		public final int windowX;
		public final int windowY;

		public final int windowWidth;
		public final int windowHeight;

		public ApplicationStartTrackingItem(
			final int screenWidth,
			final int screenHeight,
			final int windowX,
			final int windowY,
			final int windowWidth,
			final int windowHeight) {
			super(TrackingItemType.APPLICATION_START);

			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;

			this.windowX = windowX;
			this.windowY = windowY;

			this.windowWidth = windowWidth;
			this.windowHeight = windowHeight;
		}
	}

	public static class RuntimeConnectTrackingItem extends TrackingItem {
		public final boolean failed;
		public final boolean builtInRuntime;
		public final boolean remoteRuntime;
		public final boolean triedStartup;
		public final long connectTime;
		public final boolean manageRuntime;

		public RuntimeConnectTrackingItem(
			final boolean failed,
			final boolean builtInRuntime,
			final boolean remoteRuntime,
			final boolean triedStartup,
			final long connectTime,
			final boolean manageRuntime) {
			super(TrackingItemType.RUNTIME_CONNECT);

			this.failed = failed;
			this.builtInRuntime = builtInRuntime;
			this.remoteRuntime = remoteRuntime;
			this.triedStartup = triedStartup;
			this.connectTime = connectTime;
			this.manageRuntime = manageRuntime;
		}
	}

	public static class ApplicationCloseTrackingItem extends TrackingItem {
		public ApplicationCloseTrackingItem() {
			super(TrackingItemType.APPLICATION_CLOSE);
		}
	}

	public static class ExceptionTrackingItem extends TrackingItem {
		public final String message;
		public final String stackTrace;

		public ExceptionTrackingItem(
			final Throwable t) {
			super(TrackingItemType.EXCEPTION);

			// getMessage may be null. The stack trace is printed into a string so the item holds
			// plain text, including any cause chain that printStackTrace writes.
			this.message = t.getMessage();
			final var sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			this.stackTrace = sw.toString();
		}
	}

	public static class ModuleStartTrackingItem extends TrackingItem {
		public final String moduleLibraryHash;

		public ModuleStartTrackingItem(
			final String moduleLibrary) {
			super(TrackingItemType.MODULE_START);

			// Only the hex SHA-1 of the library string is kept, so equal library strings give
			// equal hashes.
			this.moduleLibraryHash = DigestUtils.sha1Hex(moduleLibrary);
		}
	}

	public static class DeviceDiscoveryTrackingItem extends TrackingItem {
		public final int numberOfDevices;

		public DeviceDiscoveryTrackingItem(
			final List<DeviceDescriptor> devices) {
			super(TrackingItemType.DEVICE_DISCOVERY);

			// Only the count is kept, so two discoveries with the same number of different devices
			// count as the same content.
			this.numberOfDevices = devices.size();
		}

		@Override
		public boolean isSameContent(TrackingItem other) {
			// Different item type means different content
			if (!(other instanceof DeviceDiscoveryTrackingItem)) {
				return false;
			}

			// Same if number of devices equal
			return (numberOfDevices == ((DeviceDiscoveryTrackingItem) other).numberOfDevices);
		}
	}

	public static class ModuleDiscoveryTrackingItem extends TrackingItem {
		public final List<String> moduleNameHashes = new ArrayList<>();

		public ModuleDiscoveryTrackingItem(
			final List<ModuleDescriptor> modules) {
			super(TrackingItemType.MODULE_DISCOVERY);

			for (final var module : modules) {
				this.moduleNameHashes.add(DigestUtils.sha1Hex(module.getName()));
			}
		}

		@Override
		public boolean isSameContent(TrackingItem other) {
			// Different item type means different content
			if (!(other instanceof ModuleDiscoveryTrackingItem)) {
				return false;
			}

			// Same if all elements the same
			for (final var moduleHash : moduleNameHashes) {
				// This loop checks that this list is a subset of the other list; the containsAll
				// below checks the reverse.
				if (!((ModuleDiscoveryTrackingItem) other).moduleNameHashes.contains(moduleHash)) {
					return false;
				}
			}

			// Mutual containment compares the hashes as sets, so order and repeats are ignored:
			// [a, a, b] and [b, a] count as the same content.
			return moduleNameHashes.containsAll(((ModuleDiscoveryTrackingItem) other).moduleNameHashes);
		}
	}
}
