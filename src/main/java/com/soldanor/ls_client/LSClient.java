/*
 * Client-side session object that opens a streaming or polling connection and routes
 * subscriptions, messages, batching and mobile push notification (MPN) requests to the current
 * ServerManager. Most operations fetch the manager through getConnManager, which throws
 * SubscrException "Connection closed" when no session is open, and turn a PhaseException from the
 * manager into the same SubscrException or ignore it. Session fields are guarded by stateMutex,
 * and a phase counter lets an open that was overtaken by a close or another open back out. With
 * stream-sense on, openConnection adopts a child LSClient as subClient and delegates to it. MPN
 * subscriptions are cached per MpnKey; the cache is dropped when a new connection targets a
 * different server, adapter set or user.
 */
package com.soldanor.ls_client;

import android.content.Context;

import com.soldanor.ls_client.mpn.MpnInfo;
import com.soldanor.ls_client.mpn.MpnKey;
import com.soldanor.ls_client.mpn.MpnRegistrationException;
import com.soldanor.ls_client.mpn.MpnRegistrationIdChangeInfo;
import com.soldanor.ls_client.mpn.MpnRegistrationListener;
import com.soldanor.ls_client.mpn.MpnSubscription;
import com.soldanor.ls_client.mpn.MpnSubscriptionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class LSClient {

  /**
   * Receives only finer-level notes, written when a request finds no open session or an
   * unsubscription meets a closed one.
   */
  private static Logger actionsLogger = Logger.getLogger("com.soldanor.ls_client.actions");
  
  /**
   * Shared by every instance; registerForMpn casts it to MpnGCMRegistrar, while openConnection and
   * closeConnection tolerate it being null.
   */
  static MpnRegistrar registrar = MpnGCMRegistrar.getInstance();
  
  static MpnTranslator jsonTranslator = new MpnJsonTranslator();
  
  private final Object stateMutex = new Object();
  /**
   * Incremented by every closeConnection and openConnection; an open keeps the value it set and
   * abandons its session if the value changed meanwhile.
   */
  private int phase = 0;
  private ConnectionListener connListener;
  private MyServerListener asyncListener;
  private ServerManager connManager;
  /**
   * When set, this client owns no manager of its own and forwards getConnManager,
   * getActiveListener and closeConnection to the child.
   */
  private LSClient subClient = null;
  
  /**
   * Added to the registrar when a direct session starts and removed when it closes; its method
   * looks up the manager at call time, so it follows reconnections.
   */
  private MpnClient myClient = null;

  /**
   * Guarded by this object's own monitor, not stateMutex; set on the first successful MPN activate
   * or inquire after being null.
   */
  private ConnectionInfo lastConnInfoUsedForMpn;

  /**
   * Passed with every MessageManager send in sendMessage(MessageInfo, SendMessageListener).
   */
  private boolean sendMessageAutoBatchingEnabled = true;

  // Cached MPN subscriptions; the map's monitor guards every access
  private final Map<MpnKey, MpnSubscriptionImpl> mpnSubscriptions = new HashMap<MpnKey,MpnSubscriptionImpl>();
  

  public LSClient() {
    myClient = new MpnClient() {
      public MpnRegistrationIdChangeInfo changeMpnRegistrationId() 
        throws SubscrException, PushServerException, PushUserException, PushConnException {
        ServerManager currManager = getConnManager();
        try {
          return currManager.changeMpnRegistrationId(false);
        } catch (PhaseException e) {
          throw new SubscrException("Connection closed");
        }
      }
    };
  }

  /**
   * Static, so no connection is needed; all three arguments must be non-null, and the listener is
   * added before register is called so it is in place when registration starts.
   */
  public static void registerForMpn(Context appContext, String senderId, MpnRegistrationListener listener) throws MpnRegistrationException {
    if (appContext == null) {
      throw new IllegalArgumentException("appContext");
    }
    if (senderId == null) {
      throw new IllegalArgumentException("senderId");
    }
    if (listener == null) {
      throw new IllegalArgumentException("listener");
    }
    registrar.addListener(listener);
    ((MpnGCMRegistrar)registrar).register(appContext, senderId);
  }

  public MpnSubscription activateMpn(MpnInfo mpnInfo, boolean coalescing)
      throws SubscrException, PushServerException, PushUserException, PushConnException {
    
    mpnInfo = (MpnInfo)mpnInfo.clone();
    
    // All checks below run before any server call: table info must be present, not unfiltered,
    // have no snapshot (flag false and distinct snapshot length 0), have no selector, and use
    // MERGE or DISTINCT mode.
    if (mpnInfo.getTableInfo() == null) {
      throw new SubscrException("The tableInfo parameter must be set to activate push notifications");
    }
    if (mpnInfo.getTableInfo().isUnfilteredDispatching()) {
      throw new SubscrException("Unfiltered dispatch is not supported for push notifications");
    }
    if (mpnInfo.getTableInfo().isSnapshot() || mpnInfo.getTableInfo().getDistinctSnapshotLength() != 0) {
      throw new SubscrException("Snapshot is not supported for push notifications");
    }
    if (mpnInfo.getTableInfo().getSelector() != null) {
      throw new SubscrException("Selector is not supported for push notifications");
    }
    String mode = mpnInfo.getTableInfo().getMode();
    if (mode == null || (!mode.equals("MERGE") && !mode.equals("DISTINCT"))) {
      throw new SubscrException("Only Merge and Distinct modes are supported for push notifications");
    }
    ServerManager currManager = getConnManager();
    ConnectionInfo currConnInfo = currManager.getConnInfo();
    
    SimpleTableInfo tableInfo = mpnInfo.getTableInfo();
    // A missing adapter set falls back to the connection's adapter, and to "DEFAULT" when the
    // connection has none.
    if (tableInfo.getAdapterSet() == null) {
      tableInfo.setAdapterSet(currConnInfo.adapter);
      if (tableInfo.getAdapterSet() == null) {
        tableInfo.setAdapterSet("DEFAULT");
      }
      mpnInfo.setTableInfo(tableInfo);
    }
    // Accepts the connection's own adapter, or "DEFAULT" only when the connection has none; e.g.
    // connection adapter "X" with table "DEFAULT" fails, while connection adapter null with table
    // "DEFAULT" passes.
    if ((!mpnInfo.getTableInfo().getAdapterSet().equals("DEFAULT") || currConnInfo.adapter != null)
        && !mpnInfo.getTableInfo().getAdapterSet().equals(currConnInfo.adapter)) {
      throw new SubscrException("Invalid adapter set specified: '" + mpnInfo.getTableInfo().getAdapterSet() +
          "', must be null or the same of the current connection");
    }
    
    try {
      MpnKey key = currManager.activateMpn(mpnInfo, coalescing, true);

      // Records which connection the cache belongs to, so openConnection can later decide whether
      // to keep it.
      synchronized (this) {
        if (lastConnInfoUsedForMpn == null) {
          lastConnInfoUsedForMpn = (ConnectionInfo)currManager.getConnInfo().clone();
        }
      }

      MpnSubscriptionImpl sub = null;
      boolean needsNotify = false;
      
      synchronized (mpnSubscriptions) {
        // With coalescing an existing cached object for the key is reused and refreshed; without
        // it a new object always replaces whatever the key held.
        if (coalescing) {
          sub = mpnSubscriptions.get(key);
          needsNotify = (sub != null);
        }
        if (sub == null) {
          sub = new MpnSubscriptionImpl(key, mpnInfo);
          sub.setClient(this);

          mpnSubscriptions.put(key, sub);
        }
      }
      
      // The refresh holds only the subscription's monitor, after the map's monitor has been
      // released.
      if (needsNotify) {
        synchronized (sub) {
          sub.setMpnInfo(mpnInfo);
        }
      }
      
      return sub;
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }

  public void batchRequests(int delay) throws SubscrException {
    ServerManager currManager = getConnManager();
    try {
      currManager.batchRequests(delay);
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }

  /**
   * A missing or closed session makes this a silent no-op rather than an error.
   */
  public void changeConstraints(ConnectionConstraints constraints) throws PushConnException, PushServerException {
    ServerManager currManager;
    try {
      currManager = getConnManager();
    } catch (SubscrException e) {
      // Ignore silently: no open session
      return;
    }
    try {
      currManager.changeConstraints(constraints);
    } catch (PhaseException e) {
      // Ignore silently as above
      return;
    }
  }

  public void changeSubscription(SubscribedTableKey table, SubscriptionConstraints constraints)
      throws SubscrException, PushServerException, PushConnException {
    ServerManager currManager = getConnManager();
    SubscribedTableKey tables[] = new SubscribedTableKey[] { table };
    // A table the manager no longer knows is treated as already unsubscribed and skipped without
    // error.
    TableManager mngs[] = currManager.findTables(tables);
    if (mngs[0] == null) {
      // already unsubscribed: do nothing
      return;
    }
    try {
      currManager.constrainTables(tables, constraints);
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }

  public void changeSubscriptions(SubscribedTableKey[] table, SubscriptionConstraints constraints)
      throws SubscrException, PushServerException, PushConnException {
    ServerManager curManager = getConnManager();
    TableManager mngs[] = curManager.findTables(table);
    // Two passes keep keys aligned with their managers; e.g. keys [a,b,c] with managers [m,null,m]
    // give validTables [a,c], and none found means no server call.
    int presentCount = 0;
    for (int i = 0; i < mngs.length; i++) {
      if (mngs[i] != null) {
        presentCount++;
      }
    }
    if (presentCount == 0) {
      return;
    }
    SubscribedTableKey validTables[] = new SubscribedTableKey[presentCount];
    presentCount = 0;
    for (int i = 0; i < mngs.length; i++) {
      if (mngs[i] != null) {
        validTables[presentCount++] = table[i];
      }
    }
    try {
      curManager.constrainTables(validTables, constraints);
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }

  public void closeBatch() {
    ServerManager curManager;
    try {
      curManager = getConnManager();
    } catch (SubscrException e) {
      //Nothing to close
      actionsLogger.finer("Unbatch request received with no open session");
      // With no session there is nothing to close, so only a log line is written.
      return;
    }
    curManager.closeBatch();
  }

  public void closeConnection() {
    ServerManager currManager;
    ConnectionListener currListener;
    MyServerListener currAsynchListener;
    LSClient dummyClient = null;
    synchronized (stateMutex) {
      // Bumped before anything else so an openConnection still in progress sees a changed phase
      // and discards its new session; it is bumped even when nothing is open.
      phase++;
      // With a child, only the child is detached here and closed afterwards; otherwise this
      // client's manager and listeners are taken over and the fields cleared, all under the lock.
      if (subClient != null) {
        dummyClient = subClient;
        subClient = null;
        currManager = null;
        currAsynchListener = null;
        currListener = null;
      } else {
        currManager = connManager;
        if (currManager == null) {
          return;
        }
        currListener = connListener;
        currAsynchListener = asyncListener;
        connManager = null;
        connListener = null;
        asyncListener = null;
      }
    }
    if (dummyClient != null) {
      dummyClient.closeConnection();
    } else {
      // Unregistering and flushing run outside stateMutex on the locals captured above.
      if (registrar != null) {
        registrar.removeConnectedClient(myClient);
      }
      closeFlushing(currManager, currAsynchListener, currListener);
    }
  }

  /**
   * Closes the manager, notifies each table it returns of the unsubscription, then reports the
   * close with the given listener; the manager and listener must be non-null.
   */
  private static void closeFlushing(ServerManager currManager, MyServerListener currImplListener,
      ConnectionListener currListener) {
    TableManager mngs[] = currManager.close();
    for (int i = 0; i < mngs.length; i++) {
      mngs[i].notifyUnsub();
    }
    currImplListener.onClosed(currListener);
  }

  /**
   * Runs the close on a new thread so the caller does not wait for it.
   */
  private static void asynchCloseConnection(final LSClient testClient) {
    new Thread() {
      public void run() {
        testClient.closeConnection();
      }
    }.start();
  }

  public void deactivateAllMpn()
      throws SubscrException, PushServerException, PushUserException, PushConnException {
    // A null status means no filter, which also clears every cached subscription.
    deactivateMpn(null);
  }
  
  public void deactivateMpn(MpnSubscriptionStatus status)
      throws SubscrException, PushServerException, PushUserException, PushConnException {

    // Only null, Active or Triggered are accepted.
    if (status != null && status != MpnSubscriptionStatus.Active && status != MpnSubscriptionStatus.Triggered) {
      throw new SubscrException("Invalid MPN status");
    }
    
    ServerManager currManager = getConnManager();
    try {
      // Each key the server reports is removed from the cache, and its subscription is marked
      // deactivated after the map's monitor is released.
      for (MpnKey key : currManager.deactivateMpn(status, true)) {
        MpnSubscriptionImpl sub;
        boolean needsNotify;
        
        synchronized (mpnSubscriptions) {
          sub = mpnSubscriptions.remove(key);
          needsNotify = (sub != null);
        }
        if (needsNotify) {
          synchronized (sub) {
            sub.setDeactivated(true);
          }
        }
      }
      
      // with no status filter, every remaining cached subscription is deactivated too
      if (status == null) {
        // The values are copied and cleared under the lock, then marked outside it.
        List<MpnSubscriptionImpl> mpns = new ArrayList<MpnSubscriptionImpl>();
        synchronized (mpnSubscriptions) {
          mpns.addAll(mpnSubscriptions.values());
          mpnSubscriptions.clear();
        }
        for (MpnSubscriptionImpl sub : mpns) {
          synchronized (sub) {
            sub.setDeactivated(true);
          }
        }
      }
      
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }

  public void forceUnsubscribeTable(SubscribedTableKey table) throws SubscrException, PushServerException, PushConnException {
    ServerManager currManager = getConnManager();
    // A key with no value is ignored; unlike unsubscribeTable, nothing is detached or notified,
    // and a closed session is only logged.
    if (table.getKeyValue() == null) {
      // nothing to be done
      return;
    }
    SubscribedTableKey tables[] = new SubscribedTableKey[] { table };
    try {
      currManager.unsubscrTables(tables, false);
    } catch (PhaseException e) {
      actionsLogger.finer("Unsubscription failed due to connection closed");
    }
  }

  /**
   * Returns the listener only for the current phase, so callbacks from a superseded session get
   * null.
   */
  ConnectionListener getActiveListener(int sessionPhase) {
    synchronized (stateMutex) {
      if (subClient != null) {
        return subClient.getActiveListener(sessionPhase);
      } else {
        if (sessionPhase == phase) {
          return connListener;
        } else {
          return null;
        }
      }
    }
  }

  public MpnSubscription getCachedMpnSubscription(MpnKey key) {
    synchronized (mpnSubscriptions) {
      return mpnSubscriptions.get(key);
    }
  }

  /**
   * Returns a copy taken under the lock; later cache changes do not appear in it.
   */
  public List<MpnSubscription> getCachedMpnSubscriptions() {
    List<MpnSubscription> result = new ArrayList<MpnSubscription>();
    synchronized (mpnSubscriptions) {
      result.addAll(mpnSubscriptions.values());
    }
    return result;
  }

  ServerManager getConnManager() throws SubscrException {
    synchronized (stateMutex) {
      // Follows the chain of child clients to the one that holds the manager.
      if (subClient != null) {
        return subClient.getConnManager();
      }
      if (connManager == null) {
        throw new SubscrException("Connection closed");
      }
      return connManager;
    }
  }


  public List<MpnSubscription> inquireAllMpn()
      throws SubscrException, PushServerException, PushUserException, PushConnException {
    return inquireMpn((MpnSubscriptionStatus) null);
  }

  public MpnSubscription inquireMpn(MpnKey key)
      throws SubscrException, PushServerException, PushUserException, PushConnException {

    // A null key is rejected before any server call.
    if (key == null) {
      throw new SubscrException("The mpnKey parameter must be set to inquire push notifications");
    }
    
    ServerManager currManager = getConnManager();
    try {
      MpnInfo info = currManager.inquireMpn(key, true);

      synchronized (this) {
        if (lastConnInfoUsedForMpn == null) {
          lastConnInfoUsedForMpn = (ConnectionInfo)currManager.getConnInfo().clone();
        }
      }

      MpnSubscriptionImpl sub = null;
      boolean needsNotify;
      
      // Any cached object for the key is always reused and refreshed, as with a coalescing
      // activation.
      synchronized (mpnSubscriptions) {
        sub = mpnSubscriptions.get(key);
        needsNotify = (sub != null);
        if (sub == null) {
          sub = new MpnSubscriptionImpl(key, info);
          sub.setClient(this);
          
          mpnSubscriptions.put(key, sub);
        }
      }
      
      if (needsNotify) {
        synchronized (sub) {
          sub.setMpnInfo(info);
        }
      }
      
      return sub;
    } catch (PushUserException e) {
      // For error codes 45 and 46 the cached entry is removed and marked deactivated before the
      // exception is rethrown; other codes leave the cache as it is.
      if (e.getErrorCode() == 45 || e.getErrorCode() == 46) {
        MpnSubscriptionImpl sub = null;
        synchronized (mpnSubscriptions) {
          sub = mpnSubscriptions.remove(key);
        }
        if (sub != null) {
          synchronized (sub) {
            sub.setDeactivated(true);
          }
        }
      }
      throw e;
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }
  
  public void openConnection(ConnectionInfo connInfo, ConnectionListener connListener)
      throws PushConnException, PushServerException, PushUserException {
    int newPhase;
    // The close bumps phase and the increment here bumps it again; e.g. phase 4 becomes 5 on
    // close, and newPhase is 6.
    synchronized (stateMutex) {
      closeConnection();
      newPhase = ++phase;
    }
    
    // Later changes, such as isPolling = true on the fallback path, are made on this clone.
    connInfo = (ConnectionInfo)connInfo.clone();

    boolean lastMpnConnMatches = false;
    synchronized (this) {
      // A match needs an equal server URL and an adapter and user that are equal or both null;
      // e.g. a previous adapter "A" against a null one is a mismatch. With no recorded info the
      // flag stays false, so the cache is also dropped.
      if (lastConnInfoUsedForMpn != null) {
        lastMpnConnMatches = connInfo.pushServerUrl.equals(lastConnInfoUsedForMpn.pushServerUrl);
        if (connInfo.adapter != null) {
          lastMpnConnMatches = lastMpnConnMatches && connInfo.adapter.equals(lastConnInfoUsedForMpn.adapter); 
        } else {
          lastMpnConnMatches = lastMpnConnMatches && lastConnInfoUsedForMpn.adapter == null;
        }
        if (connInfo.user != null) {
          lastMpnConnMatches = lastMpnConnMatches && connInfo.user.equals(lastConnInfoUsedForMpn.user);
        } else {
          lastMpnConnMatches = lastMpnConnMatches && lastConnInfoUsedForMpn.user == null;
        }
        
        if (!lastMpnConnMatches) {
          lastConnInfoUsedForMpn = null;
        }
      }
    }
    
    if (!lastMpnConnMatches) {
      // different server, adapter set or user: drop the cached subscriptions and detach them from this client
      List<MpnSubscriptionImpl> subList = new ArrayList<MpnSubscriptionImpl>();
      synchronized (mpnSubscriptions) {
        subList.addAll(mpnSubscriptions.values());
        mpnSubscriptions.clear();
      }
      for (MpnSubscriptionImpl sub : subList) {
        synchronized (sub) {
          sub.setClient(null);
        }
      }
    }

    
    // Connects directly when stream-sense is off or polling is already requested.
    if (!connInfo.enableStreamSense || connInfo.isPolling) {
      boolean completed = false;
      MyServerListener implListener = new MyServerListener(this, connListener, newPhase);
      ServerManager manager = null;
      try {
        manager = new ServerManager(connInfo, implListener);
        manager.connect();
        completed = true;
      } finally {
        // On any exception the listener still gets onClosed and onEndMessages before the exception
        // propagates.
        if (!completed) {
          // in order to ensure consistency on unknown exceptions
          implListener.onClosed(null);
          implListener.onEndMessages();
        }
      }
      synchronized (stateMutex) {
        // If a close or another open ran during connect, the new session is closed at once instead
        // of being installed.
        if (newPhase != phase) {
          closeFlushing(manager, implListener, connListener);
          return;
        } else {
          this.connListener = connListener;
          asyncListener = implListener;
          connManager = manager;
        }
      }
      // The manager is started only after it is installed, outside the lock.
      manager.start();
      MpnRegistrar currReg = registrar;
      if (currReg != null) {
        currReg.addConnectedClient(myClient);
      }
    } else {
      // stream-sense: try streaming first, fall back to polling
      LSClient testClient = new LSClient();
      ExtConnectionListener myListener = new ExtConnectionListener(connListener);
      final ConnectionInfo mySubInfo = (ConnectionInfo) connInfo.clone();
      mySubInfo.enableStreamSense = false;
      final LSClient testClientFinal = testClient;
      final ExtConnectionListener myListenerFinal = myListener;
      new Thread() {
        public void run() {
          try {
            testClientFinal.openConnection(mySubInfo, myListenerFinal);
          } catch (Exception e) {
            // ignored
          }
        }
      }.start();
      boolean streamingTimedOut = myListener.waitStreamingTimeoutAnswer();
      if (streamingTimedOut) {
        // won't be used
        myListener.abort();
        asynchCloseConnection(testClient);
        synchronized (stateMutex) {
          if (newPhase != phase) {
            return;
          }
        }
        LSClient pollClient = new LSClient();
        connInfo.isPolling = true;
        pollClient.openConnection(connInfo, connListener);
        synchronized (stateMutex) {
          // A close during the polling open discards the new client instead of adopting it.
          if (newPhase != phase) {
            asynchCloseConnection(pollClient);
            return;
          } else {
            subClient = pollClient;
          }
        }
      } else {
        synchronized (stateMutex) {
          // Otherwise the streaming client is adopted, unless the phase changed, and flushAndStart
          // is called once it is installed.
          if (newPhase != phase) {
            myListener.abort();
            asynchCloseConnection(testClient);
            return;
          }
          subClient = testClient;
        }
        myListener.flushAndStart();
      }
    }
  }

  /**
   * Removes the entry without marking the subscription deactivated.
   */
  void removeCachedMpnSubscription(MpnKey key) {
    synchronized (mpnSubscriptions) {
      mpnSubscriptions.remove(key);
    }
  }

  public void sendMessage(String messageContent) throws PushConnException, PushServerException, PushUserException {
    ServerManager currManager;
    try {
      currManager = getConnManager();
    } catch (SubscrException e) {
      // Ignore silently: no open session
      return;
    }
    // A missing session, or one closed meanwhile, makes the send a silent no-op.
    try {
      currManager.sendMessage(messageContent);
    } catch (PhaseException e) {
      // Ignore silently: session closed meanwhile
    }
  }

  public SubscribedTableKey[] subscribeItems(ExtendedTableInfo listInfo, HandyTableListener listener)
      throws SubscrException, PushServerException, PushUserException, PushConnException {
    ServerManager currManager = getConnManager();
    VirtualTableManager manager = new VirtualTableManager(listInfo, listener);
    try {
      // A closed session is reported as SubscrException; the returned keys identify the new
      // tables.
      return currManager.subscrItems(manager, true);
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }

  public SubscribedTableKey subscribeTable(SimpleTableInfo listInfo, HandyTableListener listener, boolean sync)
      throws SubscrException, PushServerException, PushUserException, PushConnException {
    ServerManager currManager = getConnManager();
    // Differs from the ExtendedTableInfo overload only in the table info type.
    FullTableManager manager = new FullTableManager(listInfo, listener, sync);
    try {
      return currManager.subscrTable(manager, true);
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }

  public void unbatchRequest() {
    ServerManager curManager;
    try {
      curManager = getConnManager();
    } catch (SubscrException e) {
      //Nothing to unbatch
      actionsLogger.finer("Unbatch request received with no open session");
      // With no session there is nothing to unbatch, so only a log line is written.
      return;
    }
    curManager.unbatchRequest();
  }

  public void unsubscribeTable(SubscribedTableKey table) throws SubscrException, PushServerException, PushConnException {
    ServerManager currManager = getConnManager();
    SubscribedTableKey tables[] = new SubscribedTableKey[] { table };
    // The table is detached and its listener notified before the server request is sent.
    TableManager mngs[] = currManager.detachTables(tables);
    TableManager mng = mngs[0];
    if (mng != null) {
      mng.notifyUnsub();
    } else {
      try {
        // For an unknown table an empty unsubscription is still sent, ignoring a closed session,
        // and then "Table not found" is thrown.
        currManager.unsubscrTables(new SubscribedTableKey[0], true);
      } catch (PhaseException e) {
      }
      throw new SubscrException("Table not found");
    }
    try {
      currManager.unsubscrTables(tables, true);
    } catch (PhaseException e) {
      actionsLogger.finer("Unsubscription failed due to connection closed");
    }
  }

  public void unsubscribeTables(SubscribedTableKey[] tables) throws SubscrException, PushServerException, PushConnException {
    ServerManager currManager = getConnManager();
    TableManager mngs[] = currManager.detachTables(tables);
    int count = 0;
    // Every detached table is notified, and the found keys are collected in input order; the
    // request is sent even when none were found.
    for (int i = 0; i < mngs.length; i++) {
      TableManager mng = mngs[i];
      if (mng != null) {
        mng.notifyUnsub();
        count++;
      }
    }
    SubscribedTableKey outTables[] = new SubscribedTableKey[count];
    count = 0;
    for (int i = 0; i < mngs.length; i++) {
      if (mngs[i] != null) {
        outTables[count++] = tables[i];
      }
    }
    try {
      currManager.unsubscrTables(outTables, true);
    } catch (PhaseException e) {
      actionsLogger.finer("Unsubscription failed due to connection closed");
    }
  }

  public int sendMessage(MessageInfo messageInfo, SendMessageListener listener)
      throws PushConnException, PushServerException, PushUserException {
    try {
      ServerManager currManager = getConnManager();
      MessageManager manager = new MessageManager(messageInfo, listener);
      try {
        // Returns the manager's result, or 0 when there is no session or it closed meanwhile.
        return currManager.sendMessage(manager, sendMessageAutoBatchingEnabled);
      } catch (PhaseException e) {
        // Ignore silently: session closed meanwhile
      }
    } catch (SubscrException e) {
      // Ignore silently: no open session
    }
    return 0;
  }

  public SubscribedTableKey subscribeTable(ExtendedTableInfo listInfo, HandyTableListener listener, boolean sync)
      throws SubscrException, PushServerException, PushUserException, PushConnException {
    ServerManager currManager = getConnManager();
    // Same flow as the SimpleTableInfo overload.
    FullTableManager manager = new FullTableManager(listInfo, listener, sync);
    try {
      return currManager.subscrTable(manager, true);
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }

  public List<MpnSubscription> inquireMpn(MpnSubscriptionStatus status)
      throws SubscrException, PushServerException, PushUserException, PushConnException {
    
    // Only null, Active or Triggered are accepted.
    if (status != null && status != MpnSubscriptionStatus.Active && status != MpnSubscriptionStatus.Triggered) {
      throw new SubscrException("Invalid MPN status");
    }

    ServerManager currManager = getConnManager();
    try {
      Map<MpnKey, MpnInfo> info = currManager.inquireMpn(status, true);

      synchronized (this) {
        if (lastConnInfoUsedForMpn == null) {
          lastConnInfoUsedForMpn = (ConnectionInfo)currManager.getConnInfo().clone();
        }
      }

      List<MpnSubscription> subsList = new ArrayList<MpnSubscription>(info.size());
      // Each reported entry reuses and refreshes its cached object, or creates and caches a new
      // one.
      for (Map.Entry<MpnKey, MpnInfo> entry : info.entrySet()) {
        MpnKey key = entry.getKey();
        MpnInfo mpnInfo = entry.getValue();
        
        boolean needsNotify = false;
        MpnSubscriptionImpl sub;
        synchronized (mpnSubscriptions) {
          sub = mpnSubscriptions.get(key);
          needsNotify = (sub != null);
          if (sub == null) {
            sub = new MpnSubscriptionImpl(key, mpnInfo);
            sub.setClient(this);
            
            mpnSubscriptions.put(key, sub);
          }
        }
        if (needsNotify) {
          synchronized (sub) {
            sub.setMpnInfo(mpnInfo);
          }
        }
        subsList.add(sub);
      }

      // with no status filter, cached subscriptions no longer reported by the server are deactivated
      if (status == null) {
        // E.g. a cache holding k1 and k2 with only k1 reported loses k2, which is then marked
        // deactivated outside the map's monitor.
        List<MpnSubscriptionImpl> removed = new ArrayList<MpnSubscriptionImpl>();
        synchronized (mpnSubscriptions) {
          for (Iterator<Map.Entry<MpnKey, MpnSubscriptionImpl>> it = mpnSubscriptions.entrySet().iterator(); it.hasNext();) {
            MpnSubscriptionImpl sub = it.next().getValue();
            if (!subsList.contains(sub)) {
              removed.add(sub);
              it.remove();
            }
          }
        } 
        for (MpnSubscriptionImpl sub : removed) {
          synchronized (sub) {
            sub.setDeactivated(true);
          }
        }
      }
      
      return subsList;

    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }

}
