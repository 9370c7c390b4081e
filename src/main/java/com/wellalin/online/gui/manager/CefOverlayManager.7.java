package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import com.wellalin.online.launcher.vice.ViceLobbyActivity;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes custom dialog payloads to the overlay views, the native UI and the map panel.
 */
public final class CefOverlayManager {
	private volatile boolean mCapabilitiesSent;
	private volatile boolean mFlutterRadialOpen;
	private MapLocationPanel mMapLocationPanel;
	/**
	 * Not volatile; it is set and cleared around one synchronous call on the same thread, so
	 * take() sees true only during a replay.
	 */
	private boolean mUiPortBypass;
	private final Map<String, WebView> mWebViews = new ConcurrentHashMap<>();
	/**
	 * Holds the latest payload per overlay key. ConcurrentHashMap rejects null values, so every
	 * put requires a non-null msg.
	 */
	private final Map<String, String> mLastPayloads = new ConcurrentHashMap<>();
	private final InventorySyncAssembler mInventoryAssembler = new InventorySyncAssembler("invchunk", 16384, 16);
	private final InventorySyncAssembler mPhoneAssembler = new InventorySyncAssembler("phonechunk", 65536, 32);
	private volatile int genericDialogResponseWireId = -1;
	private String mCurrentActionKey = "Y";
	private final Activity mActivity;
	private final Handler mMainHandler;

	/**
	 * A null msg is replaced by "" because many dialog branches call String methods on msg. The
	 * bypass flag is cleared in finally, so it stays off after a throw.
	 */
	void replayDialogWithoutUiPort(int dialogId, String msg) {
		// Replays the dialog while the native UI port is bypassed.
		mUiPortBypass = true;
		try {
			processDialogOnUiThread(dialogId, 0, msg == null ? "" : msg);
		} catch (Throwable error) {
			Log.e("CefOverlayManager", "[CEF] Error replaying dialog ID=" + dialogId, error);
		} finally {
			mUiPortBypass = false;
		}
	}

	/**
	 * msg must be non-null; most branches and the default log call contains, isEmpty or length on
	 * it.
	 */
	private void processDialogOnUiThread(int dialogId, int style, String msg) {
		// Give the native UI port the first chance; fall through to the WebView overlays
		// when it declines.
		if (FlutterUiPort.get(this, mActivity).take(dialogId, msg, mUiPortBypass)) return;
		switch (dialogId) {
			case 20000: mLastPayloads.put("inventory", msg); routeInventory(msg, false); break;
			case 20001: mLastPayloads.put("inventory", msg); routeInventory(msg, true); break;
			case 20002: { // inventory forced close
				hideInventoryOverlay();
				// Resetting drops partial chunks, so a later chunked sync cannot merge with data
				// from before the close.
				mInventoryAssembler.reset(); genericDialogResponseWireId = -1;
				break;
			}
			case 20003: {
				// accept returns null until a full snapshot is assembled. The assembled JSON, not
				// the chunk, is stored as the last inventory payload.
				final InventorySyncAssembler.Snapshot snapshot = mInventoryAssembler.accept(msg);
				if (snapshot != null) {
					mLastPayloads.put("inventory", snapshot.json);
					routeInventory(snapshot.json, snapshot.open || snapshot.shouldOpen);
				}
				break;
			}

			case 20010: showPhoneOverlay();
				// 20010 always shows the phone; the page is synced only for a non-empty payload.
				if (!msg.isEmpty()) { mLastPayloads.put("phone", msg); evaluateSafeJs("phone", "NewsRpPhoneSync", "ViceSidePhoneSync", msg); } break;
			case 20011: hidePhoneOverlay(); mPhoneAssembler.reset(); genericDialogResponseWireId = -1; break;
			case 20012: mLastPayloads.put("phone", msg); evaluateSafeJs("phone", "NewsRpPhoneSync", "ViceSidePhoneSync", msg);
				// The sync runs first; only incoming or outgoing call states raise the overlay.
				if (msg.contains("\"ringing_in\"") || msg.contains("\"dialing\"")) showPhoneOverlay(); break;
			case 20013: {
				final InventorySyncAssembler.Snapshot snapshot = mPhoneAssembler.accept(msg);
				if (snapshot != null) {
					mLastPayloads.put("phone", snapshot.json);
					if (snapshot.open || snapshot.shouldOpen) showPhoneOverlay();
					evaluateSafeJs("phone", "NewsRpPhoneSync", "ViceSidePhoneSync", snapshot.json);
				}
				break;
			}

			case 20020: { // radial
				// Duty syncs go to the native radial when open and to the page when it is visible.
				mLastPayloads.put("radial", msg);
				trackDutyState(msg, false);
				// The duty-sync test runs before the close test, so a duty sync is never treated
				// as a close.
				if (isRadialDutySync(msg)) {
					if (mFlutterRadialOpen) invokeUi("radialSync", radialArgs("main", msg), handled -> {});
					final WebView rv = mWebViews.get("radial");
					// Duty syncs reach the page only while it is visible, but are still stored
					// above.
					if (rv != null && rv.getVisibility() == View.VISIBLE) evaluateSafeJs("radial", "ViceSideRadialSync", "NewsRpRadialSync", msg);
				} else if (msg.contains("\"close\"") || msg.contains("\"t\":\"close\"")) {
					hideRadialOverlay();
					// The close payload is still sent to the page after hiding it.
					evaluateSafeJs("radial", "ViceSideRadialSync", "NewsRpRadialSync", msg);
				} else if (radialPageVisible()) {
					showRadialOverlay();
					evaluateSafeJs("radial", "ViceSideRadialSync", "NewsRpRadialSync", msg);
				} else {
					syncRadial(msg);
				}
				break;
			}
			case 20030: { // atm
				// Native UI first; the WebView page is the fallback when it declines.
				mLastPayloads.put("atm", msg);
				invokeUi("vsAtmSync", msg, handled -> {
					if (handled) {
						// The WebView is hidden only when one exists for that key; the native path
						// never creates one.
						if (mWebViews.containsKey("atm")) hideOverlay("atm");
					} else {
						showOverlay("atm", true);
						evaluateSafeJs("atm", "ViceSideAtmSync", null, msg);
					}
				});
				break;
			}
			// The HUD steps run in order inside one try, so a throw logs and skips the remaining
			// steps for that payload.
			case 20040: try { mLastPayloads.put("hud", msg); trackDutyState(msg, true); onHudSetupPayload(msg); syncServerGps(msg); routeHudPayload(msg); } catch (Throwable t) { Log.e("CefOverlayManager", "[CEF] Error processing ViceSideHudSync", t); } break;

			case 20050: // uikit notif + menu
				// Notify and UI-kit payloads here are not stored, unlike 20150 and 20151.
				if (isNotifyPageKind(msg)) {
					showOverlay("notify", false); evaluateSafeJs("notify", "ViceSideNotifySync", null, msg);
				} else {
					showOverlay("uikit", false); evaluateSafeJs("uikit", "ViceSideUiKitSync", "ViceSideUIKitSync", msg);
				}
				break;
			case 20060: mLastPayloads.put("radio", msg); VoicePtt.onRadioSync(msg); evaluateSafeJs("radio", "ViceSideRadioSync", "NewsRpRadioSetState", msg); break;
			// 20061 differs from 20060 only by showing the overlay; VoicePtt gets the sync before
			// the page.
			case 20061: mLastPayloads.put("radio", msg); VoicePtt.onRadioSync(msg); showOverlay("radio", true); evaluateSafeJs("radio", "ViceSideRadioSync", "NewsRpRadioSetState", msg); break;

			case 20070: // knock
				mLastPayloads.put("knock", msg);
				invokeUi("vsKnockSync", msg, handled -> {
					if (handled) {
						if (mWebViews.containsKey("knock")) hideOverlay("knock");
					} else {
						// A hide payload hides the overlay and is still sent to the page.
						if (msg.contains("\"hide\":true")) hideOverlay("knock");
						evaluateSafeJs("knock", "ViceSideKnockSync", "NewsRpKnockSetState", msg);
					}
				});
				break;
			case 20071: { // open knock
				mLastPayloads.put("knock", msg);
				invokeUi("vsKnockOpen", msg, handled -> {
					if (handled) {
						if (mWebViews.containsKey("knock")) hideOverlay("knock");
					} else {
						showOverlay("knock", false);
						evaluateSafeJs("knock", "ViceSideKnockSync", "NewsRpKnockSetState", msg);
					}
				});
				break;
			}

			case 20080: mLastPayloads.put("clothesShop", msg); evaluateSafeJs("clothesShop", "ViceSideClothesSync", "NewsRpClothesShopSetState", msg); break;
			case 20081: mLastPayloads.put("clothesShop", msg); showOverlay("clothesShop", true); evaluateSafeJs("clothesShop", "ViceSideClothesSync", "NewsRpClothesShopSetState", msg); break;
			case 20082: hideOverlay("clothesShop"); genericDialogResponseWireId = -1; break;
			case 20090: { // toggle open
				// Native UI first; the WebView page only opens when it declines.
				mLastPayloads.put("toggle", msg);
				// Radial and phone are closed before the native UI is asked, whether or not it
				// takes the toggle.
				hideRadialOverlay();
				hideOverlay("phone");
				invokeUi("vsToggleOpen", msg, handled -> {
					if (handled) return;
					showOverlay("toggle", true);
					evaluateSafeJs("toggle", "ViceSideToggleSync", "NewsRpToggleSetState", msg);
				});
				break;
			}
			case 20091: // toggle sync
				mLastPayloads.put("toggle", msg);
				invokeUi("vsToggleSync", msg, handled -> {
					if (!handled) evaluateSafeJs("toggle", "ViceSideToggleSync", "NewsRpToggleSetState", msg);
				});
				break;
			case 20100: mLastPayloads.put("emote", msg); invokeUi("openEmoteMenu", msg, handled -> {
				if (handled) hideOverlay("emote");
				else { showOverlay("emote", true); evaluateSafeJs("emote", "ViceSideEmoteSync", "NewsRpEmoteSetState", msg); }
			}); break;
			case 20101: // vending open — native UI first, else the WebView page
				mLastPayloads.put("vending", msg);
				invokeUi("vsVendingOpen", msg, handled -> {
					if (handled) {
						if (mWebViews.containsKey("vending")) hideOverlay("vending");
					} else {
						showOverlay("vending", true);
						evaluateSafeJs("vending", "ViceSideVendingSync", "ViceSideVendingSetState", msg);
					}
				});
				break;
			case 20102: // vending sync — update the live page when the native UI declines
				mLastPayloads.put("vending", msg);
				invokeUi("vsVendingSync", msg, handled -> {
					if (!handled) evaluateSafeJs("vending", "ViceSideVendingSync", "ViceSideVendingSetState", msg);
				});
				break;
			case 20110: mLastPayloads.put("house", msg); showOverlay("house", true); evaluateSafeJs("house", "ViceSideHouseOpen", "ViceSideHouseSync", msg); break;
			case 20111: mLastPayloads.put("house", msg); evaluateSafeJs("house", "ViceSideHouseSync", null, msg); break;

			case 20112: // Text UI / Interaction prompt
				mLastPayloads.put("textui", msg);
				// Parse JSON: {"action":"drawText","post":{"key":"3","text":"STASH","type":"right"}}
				if (msg != null && msg.startsWith("{")) {
					try {
						org.json.JSONObject json = new org.json.JSONObject(msg);
						String action = json.optString("action", "");
						if ("drawText".equalsIgnoreCase(action)) {
							org.json.JSONObject post = json.optJSONObject("post");
							// A missing post or key falls back to "Y", the same default as
							// mCurrentActionKey.
							String key = post != null ? post.optString("key", "Y") : "Y";
							String text = post != null ? post.optString("text", "") : "";
							showNativeActionTouchUi(key, text);
						} else if ("drawTextUpdate".equalsIgnoreCase(action)) {
							org.json.JSONObject post = json.optJSONObject("post");
							String text = post != null ? post.optString("text", "") : "";
							// An update with empty text is ignored and the current prompt stays.
							if (!text.isEmpty()) {
								showNativeActionTouchUi(mCurrentActionKey, text);
							}
						} else if ("drawTextClose".equalsIgnoreCase(action)) {
							hideNativeActionTouchUi();
						}
					} catch (Throwable error) {
						Log.w("CefOverlayManager", "[TEXTUI] Error parsing textui: " + error);
					}
				}
				// The page receives every text UI payload, parsed or not.
				evaluateSafeJs("textui", "ViceSideTextUISync", "ViceSideTextUiSync", msg);
				break;
			// Chat payloads are never stored as a last payload.
			case 20113: evaluateSafeJs("chat", "ViceSideChatSync", "ViceSideChatPush", msg); break;
			case 20114: case 20115: dealerMenuPacket(dialogId, msg); break;
			case 20116: mLastPayloads.put("admin", msg); showOverlay("admin", true); evaluateSafeJs("admin", "ViceSideAdminSync", null, msg); break;
			case 20117: mLastPayloads.put("admin", msg); evaluateSafeJs("admin", "ViceSideAdminSync", null, msg); break;

			case 20120: mLastPayloads.put("wardrobe", msg); showOverlay("wardrobe", true); evaluateSafeJs("wardrobe", "ViceSideWardrobeSync", null, msg); break;
			case 20121: mLastPayloads.put("wardrobe", msg); evaluateSafeJs("wardrobe", "ViceSideWardrobeSync", null, msg); break;
			case 20122: hideOverlay("wardrobe"); genericDialogResponseWireId = -1; break;
			case 20130: // scoreboard — native UI first, WebView page as fallback
				mLastPayloads.put("scoreboard", msg);
				invokeUi("vsScoreboard", msg, handled -> {
					if (handled) {
						if (mWebViews.containsKey("scoreboard")) { hideOverlay("scoreboard"); }
					} else {
						showOverlay("scoreboard", true);
						evaluateSafeJs("scoreboard", "ViceSideScoreboard.setData", "ViceSideScoreboardSync", msg);
					}
				});
				break;
			case 20140: mLastPayloads.put("garage", msg); showOverlay("garage", true); evaluateSafeJs("garage", "ViceSideGarageSync", null, msg); break;
			case 20141: mLastPayloads.put("garage", msg); evaluateSafeJs("garage", "ViceSideGarageSync", null, msg); break;
			case 20142: hideOverlay("garage"); genericDialogResponseWireId = -1; break;
			case 20150: mLastPayloads.put("uikit", msg); showOverlay("uikit", true); evaluateSafeJs("uikit", "ViceSideUiKitSync", "ViceSideUIKitSync", msg); break;
			case 20151: mLastPayloads.put("uikit", msg); evaluateSafeJs("uikit", "ViceSideUiKitSync", "ViceSideUIKitSync", msg); break;
			// Only the UI-kit close drops its stored payload; other close cases keep theirs.
			case 20152: mLastPayloads.remove("uikit"); hideOverlay("uikit"); genericDialogResponseWireId = -1; break;
			case 20160: updateNativeVehicleLockButton(msg); break;
			case 20170: mLastPayloads.put("map", msg); getMapLocationPanel().onLocationsPayload(msg); break; // location panel
			case 20190: { // police button / location
				// Any payload containing "polloc" is stored under "polloc", and all others under
				// "polbtn". The handshake clears the pin by removing the "polloc" key.
				final String meta = msg.contains("\"polloc\"") ? "polloc" : "polbtn";
				mLastPayloads.put(meta, msg);
				sendPoliceUi(meta, true);
				break;
			}
			case 20196: EditObject_onServerPayload(msg); break;
			case 20200: invokeUi("vsCityHall", msg, handled -> {}); break;
			case 20210: invokeUi("vsDonasi", msg, handled -> {}); break;
			// Boolean.TRUE.equals treats a null result as not handled.
			case 20220: invokeUi("vsRegSpawn", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[REGSPAWN] vsui did not take dialog 20220"); }); break; // spawn picker
			// Consumed with no action, so it does not reach the unhandled-dialog log.
			case 20230: break;
			case 20240: invokeUi("vsTrunk", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[TRUNK] vsui did not take dialog 20240"); }); break; // vehicle trunk
			case 20245: invokeUi("vsOutfitBag", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[OUTFITBAG] vsui did not take dialog 20245"); }); break; // outfit bag
			case 20246: invokeUi("vsSpeaker", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[SPEAKER] vsui did not take dialog 20246"); }); break; // speaker list
			case 20247: SpeakerAudio.onSync(mActivity, msg); break;                                      // speaker playback
			case 20248: invokeUi("vsTv", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[TV] vsui did not take dialog 20248"); }); break; // TV list
			case 20249: TvPlayer.onSync(mActivity, msg); break;                                         // TV playback
			case 20250: invokeUi("vsMapEd", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[MAPED] vsui did not take dialog 20250"); }); break; // map editor list
			case 20251: MapEdGizmo.onSync(msg); break;                                                   // map editor gizmo
			case 20252: invokeUi("vsKeys", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[VKEY] vsui did not take dialog 20252"); }); break; // key mapper
			case 20253: sendEmptyGuns(msg, 0); break;
			case 20254: invokeUi("vsReport", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[REPORT] vsui did not take dialog 20254"); }); break; // report form
			case 20255: invokeUi("vsStudio", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[STUDIO] vsui did not take dialog 20255"); }); break; // studio
			case 20256: invokeUi("vsDrone", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[DRONE] vsui did not take dialog 20256"); }); break; // drone
			case 20257: invokeUi("vsBursa", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[BURSA] vsui did not take dialog 20257"); }); break; // bursa menu
			case 20258: invokeUi("vsBengkel", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[BENGKEL] vsui did not take dialog 20258"); }); break; // bengkel
			case 20259: invokeUi("vsModshop", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[MODSHOP] vsui did not take dialog 20259"); }); break; // modshop
			case 20260: // session handshake: reset per-session UI state and answer with the auth ticket
				// Cleared so the feature bits are declared again for the new session.
				mCapabilitiesSent = false; // feature bits are declared again for the new session
				// Clear the police location pin only when one is shown.
				if (mLastPayloads.remove("polloc") != null) {
					invokeUi("vsPolBtn", "{\"t\":\"polloc\",\"show\":0}", handled -> {});
				}
				VoicePtt.onNewSession();
				invokeUi("vsDialogClose", null, handled -> {});
				// Close every native panel left over from the previous session.
				invokeUi("vsTrunk", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsOutfitBag", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsSpeaker", "{\"t\":\"close\"}", handled -> {});
				SpeakerAudio.clear();
				TvPlayer.clear();
				invokeUi("vsTv", "{\"t\":\"close\"}", handled -> {});
				MapEdGizmo.off();
				invokeUi("vsMapEd", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsKeys", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsDrone", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsBursa", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsBengkel", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsModshop", "{\"t\":\"close\"}", handled -> {});
				invokeUi("vsLadang", "{\"t\":\"close\"}", handled -> {});
				sendEmptyGuns("{\"t\":\"guns\",\"g\":[]}", 0);
				resetDealerUi(false);
				closeHudGate();
				// A missing native symbol is ignored so the rest of the handshake still runs.
				try { nativeResetSync(); } catch (UnsatisfiedLinkError ignored) {}
				// getAuthTicket must not return null. Its length is logged before any delayed task
				// is posted, so a null here would stop both answers from being scheduled.
				final String authTicket = ViceLobbyActivity.getAuthTicket(mActivity);
				Log.i("CefOverlayManager", "[CEF][AUTH] Handshake dialog 20260 answered (ticket len " + authTicket.length() + ')');
				// Declare the feature bits again after connect, with a later second send.
				mMainHandler.postDelayed(() -> dispatchRuntimeCommand("/vsfeat " + vsFeatBits()), 1100L);
				mMainHandler.postDelayed(() -> dispatchRuntimeCommand("/vsfeat " + vsFeatBits()), 4900L);
				// The handshake is answered twice.
				mMainHandler.postDelayed(() -> { SessionLog.mark(1); sendBridgeDialogResponse(20260, 1, 0, authTicket); }, 1200L);
				mMainHandler.postDelayed(() -> sendBridgeDialogResponse(20260, 1, 0, authTicket), 5000L);
				break;

			case 20261: // ladang panel
				invokeUi("vsLadang", msg, handled -> { if (!Boolean.TRUE.equals(handled)) Log.w("CefOverlayManager", "[LADANG] vsui did not take dialog 20261"); });
				break;

			case 20300: // character creator; cancel when the native UI does not take it
				// Sends /vsrcancel when the native UI declines the character creator.
				invokeUi("openCharacter", msg, handled -> { if (!handled) dispatchRuntimeCommand("/vsrcancel"); }); break;
			case 20302: invokeUi("closeCharacter", null, handled -> {}); break;
			default: Log.d("CefOverlayManager", "[CEF] Unhandled custom dialog ID=" + dialogId + " len=" + msg.length()); break;
		}
	}
	/**
	 * Built on the first map payload and reused afterwards.
	 */
	private MapLocationPanel getMapLocationPanel() {
		if (mMapLocationPanel != null) return mMapLocationPanel;
		mMapLocationPanel = new MapLocationPanel(mActivity, new MapLocationPanel.Host() {
			// Hiding the overview also clears its highlight and releases it.
			@Override public void setOverviewMap(boolean visible, float opacity) { final MapOverviewView overview = ensureMapOverview(); if (overview == null) return; overview.setVisibility(visible ? View.VISIBLE : View.GONE); if (!visible) { overview.highlight(false, 0f, 0f); overview.release(); } }
			@Override public void highlight(boolean visible, float x, float y) { final MapOverviewView overview = ensureMapOverview(); if (overview != null) overview.highlight(visible, x, y); }
			@Override public void log(String msg) { Log.i("CefOverlayManager", "[MAP] " + msg); }
			@Override public void command(String c) { dispatchRuntimeCommand(c); }
			@Override public void onPanelVisible(boolean visible) {
				// Only opening the panel hides phone and radial; closing restores nothing.
				if (!visible) return;
				// Native map panel is opening. Make sure the CEF-backed Phone
				// and Radial overlays cannot remain visible underneath it.
				hideRadialOverlay();
				hideOverlay("phone");
			}
			@Override public void setPlacement(float scale, float offsetX, float offsetY) { final MapOverviewView overview = ensureMapOverview(); if (overview != null) overview.setPlacement(scale, offsetX, offsetY); }
			@Override public void setMarkers(float[] worldX, float[] worldY, int[] colors) { final MapOverviewView overview = ensureMapOverview(); if (overview != null) overview.setMarkers(worldX, worldY, colors); }
		});
		return mMapLocationPanel;
	}
}
