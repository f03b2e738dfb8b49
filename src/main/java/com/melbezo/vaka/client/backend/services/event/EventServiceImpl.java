/*
 * Receives event messages from the backend connection on a dedicated receiver thread and hands
 * them to registered listeners, and runs requests for downloads of logged events. The receiver
 * thread owns a message queue: it decodes each EventMessage into event records, resolves them,
 * converts them and sends each one to either the real-time listener list or the request listener
 * list, and it treats a ResultMessage as the end of a download. Caller threads and the receiver
 * thread share a fair lock and condition, so only one download is started at a time and the
 * blocking request can wait for its result. The system filter methods translate between the
 * frontend filter and backend per-type modes and keep a local copy. init must run before any other
 * method, and close interrupts the thread and then joins it.
 */
package com.melbezo.vaka.client.backend.services.event;

import com.melbezo.vaka.client.api.data.User;
import com.melbezo.vaka.client.api.events.VakaEvent;
import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventType;
import com.melbezo.vaka.client.api.events.VakaEventListener;
import com.melbezo.vaka.client.api.events.filters.VakaEventSystemFilter;
import com.melbezo.vaka.client.api.events.filters.VakaEventSystemFilter.EnabledMode;
import com.melbezo.vaka.client.api.exceptions.NotYetImplementedException;
import com.melbezo.vaka.client.api.global.LoggingConstants.LogLevel;
import com.melbezo.vaka.client.api.global.LoggingConstants.Logging;
import com.melbezo.vaka.client.api.services.EventService;
import com.melbezo.vaka.client.backend.logger.VakaLogger;
import com.melbezo.vaka.client.backend.services.ServiceBackend;
import com.melbezo.vaka.client.backend.services.event.filters.VakaEventListenerFilterImpl;
import com.melbezo.vaka.client.backend.services.event.filters.VakaEventServiceListenerCombinationFilter;
import com.melbezo.vaka.client.backend.services.event.filters.VakaEventSystemFilterImpl;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.MessageQueue;
import pico.comm.MessageQueueClosedException;
import pico.comm.MessageQueueException;
import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.messages.DisableRtEventSendoutMessage;
import pico.comm.dap.messages.EnableRtEventSendoutMessage;
import pico.comm.dap.messages.EventMessage;
import pico.comm.dap.messages.RequestEventsMessage;
import pico.comm.dap.messages.ResultMessage;
import pico.db.DBException;
import pico.io.DateTypeConverter;
import pico.types.DateTime;
import pico.types.DbEvent;
import pico.types.Event100;
import pico.types.EventPico;
import pico.types.EventSystemFilter;
import pico.types.EventType;
import pico.utils.PicoException;

public class EventServiceImpl extends ServiceBackend implements EventService {

	private VakaEventFactory eventFactory;
	private VakaLogger logger;
	/**
	 * Holds the listeners that get events flagged real-time. Every change and every copy
	 * synchronizes on the list itself, so dispatch on the receiver thread can run while listeners
	 * are added or removed.
	 */
	private ArrayList<VakaEventListener> realTimeListeners;
	private ReceiverThread receiverThread;
	/**
	 * Holds the listeners of the current download. Events that are not real-time go to these
	 * listeners, and the list is cleared when the download ends.
	 */
	private ArrayList<VakaEventListener> requestListeners;
	/**
	 * Each listener's filter is registered here when the listener is added or a download starts.
	 * It is unregistered on removal, when posting a download request fails, or when a download
	 * ends.
	 */
	private VakaEventServiceListenerCombinationFilter combinationFilter;
	/**
	 * Cached copy of the system filter, which getSystemEventFilter reads. It is replaced only
	 * after the backend accepts a new filter.
	 */
	private EventSystemFilter localEventSystemFilter;
	/**
	 * Volatile because close sets it on one thread and setEventLocalSystemFilter may read it on
	 * another. While true, a failure to store the filter is swallowed.
	 */
	private volatile boolean isClosing;

	private class ReceiverThread extends Thread {

		private final EventResolver eventResolver;
		/**
		 * Volatile because callers write it through enable/disable while the receiver loop reads
		 * it. It changes only after the matching message was posted.
		 */
		private volatile boolean eventStreamEnabled = false;
		/**
		 * Read and written only while holding isDownloadingEventsLock. It is set once a request is
		 * posted and cleared by requestedEventsAreDownloaded.
		 */
		private boolean isDownloadingEvents = false;
		private final ReentrantLock isDownloadingEventsLock;
		private final Condition isDownloadingEventsCondition;
		@SuppressWarnings("unused")
		private final Object lock = new Object();
		private final EventServiceImpl eventService;
		private MessageQueue msgQueue = null;
		/**
		 * Java timestamp of the last requested download start. The receive loop drops events
		 * stamped before it, and it starts at 0.
		 */
		private long requestEventsBreakPoint = 0;
		private final SystemContext systemContext;

		public ReceiverThread(SystemContext context, EventServiceImpl eventService) {
			this.systemContext = context;
			// A fair lock, so threads waiting to start a download acquire it in arrival order.
			this.isDownloadingEventsLock = new ReentrantLock(true);
			this.isDownloadingEventsCondition = this.isDownloadingEventsLock.newCondition();
			this.eventService = eventService;
			eventResolver = new EventResolver(getSession().getSystemContext());
			msgQueue = getConnection().createMessageQueue();
			// Posts an initial request from Java time 0, with sequence id 0 and no stop time.
			// isDownloadingEvents is not set for this request, and a posting failure is only
			// logged.
			long stStartDT = DateTypeConverter
					.JavaTimeStampToACSTimeStamp(requestEventsBreakPoint);
			RequestEventsMessage msg1 = new RequestEventsMessage(
					systemContext, stStartDT,
					RequestEventsMessage.INFINITE_STOP_TIME, 0, 0, 0);
			try {
				msgQueue.postMessage(msg1);
			} catch (MessageQueueException ex) {
				java.util.logging.Logger.getLogger(EventServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
			}
		}

		/**
		 * Listens to messages for incoming events. Dispatches the events to the
		 * listeners that are interested based on EventFilter
		 */
		@Override
		public void run() {
			logger.log("ReceiveThread started", LogLevel.DEBUG);
			try {
				// Ready to receive
				logger.log("Ready to receive events", LogLevel.DEBUG);
				// The loop ends when the interrupt flag is set or when one of the exceptions
				// caught below is thrown.
				while (!Thread.currentThread().isInterrupted()) {

					// Wait for message to arrive on this queue
					logger.log("RT event stream enabled, preparing to receive message.", LogLevel.DEBUG);
					// The 1000 timeout bounds each wait, so the interrupt flag is rechecked
					// regularly. A null result means nothing arrived and the loop waits again.
					Message msg = msgQueue.waitMessage(1000, false);
					if (msg == null) {
						continue;
					}
					logger.log("Event recieved: " + msg.toString(), LogLevel.DEBUG);

					// Handle received events
					if (msg instanceof EventMessage) {
						EventMessage emsg = (EventMessage) msg;
						// One message carries as many packed records as its header's item count.
						// The same buffer is passed to each decode with no offset, so records are
						// taken from it in sequence.
						ByteBuffer dataBuffer = emsg.getData();
						for (int i = 0; i < emsg.getHeader().getItems(); ++i) {
							DbEvent event;
							// The record layout is chosen by the system context: pico-format
							// records or the other format.
							if (systemContext.isPico()) {
								event = new EventPico(getSession(), dataBuffer);
							} else {
								event = new Event100(getSession(), dataBuffer);
							}
								logger.log("eventStreamEnabled = " + eventStreamEnabled, LogLevel.DEBUG);
							// Real-time events pass only while the stream is enabled, and logged
							// events always pass. An invalid type id skips to the next item in the
							// same message.
							if (eventStreamEnabled || !event.getIsRealTimeEvent()) {							
								if (!(EventType.validateEventId(event.getEventType()))) {
									continue;
								}
								logger.log(String.format(
										"RT-Event: time = %s +%d, sequenceId = %d, type = %d, "
										+ "source = %d, subsource = %d, subSecondId = %d, "
										+ "datapart1 = %d, user = %d, method = %d, operation = %d",
										event.getTimeStamp().toString(),
										event.getLocalTimeOffset(),
										event.getSequenceId(),
										event.getEventType(),
										event.getSourceAddress(),
										event.getSubSourceAddress(),
										event.getSubSecondId(),
										event.getDataPart1(),
										event.getUser(),
										event.getMethod(),
										event.getOperationShow()
										), LogLevel.DEBUG);

								DateTime breakPoint;
								// For example, after a download requested from time T, any event
								// stamped before T, real-time or logged, is ignored here.
								breakPoint = new DateTime(requestEventsBreakPoint);

								// Ignore if old event
								if (event.getTimeStamp().before(breakPoint)) {
									logger.log(String.
											format("Ignoring RT-Event "
											+ "time = %s +%d, sequenceId = %d. Older than history breakpoint value ",
											event.getTimeStamp().toString(),
											event.getLocalTimeOffset(),
											event.getSequenceId()), LogLevel.DEBUG);
								} else {
									try {
										// Resolution must finish before conversion. Afterwards the
										// real-time flag picks the listener list. An exception
										// from resolving, converting or a listener's onEvent is
										// logged, and the loop moves on to the next item.
										eventResolver.resolveEventData(event);
										if (event.getIsRealTimeEvent()) {
											logger.log("Sending real time "
													+ VakaEventType.createTypeFromId(event.getEventType())
													+ " event to listeners.", LogLevel.DEBUG);
											fireOnEvent(eventFactory
													.createVakaEvent(event), realTimeListeners);
										} else {
											logger.log("Sending logged "
													+ VakaEventType.createTypeFromId(event.getEventType())
													+ " event to listeners.", LogLevel.DEBUG);
											fireOnEvent(eventFactory
													.createVakaEvent(event), requestListeners);
										}
									} catch (IllegalArgumentException e) {
										Logger.getLogger(ReceiverThread.class.getName()).
												log(Level.SEVERE, e.getMessage(), e);
									} catch (Exception ex) {
										Logger.getLogger(ReceiverThread.class.getName()).log(Level.SEVERE, null, ex);
									}
								}
							}
						}
					} else if (msg instanceof ResultMessage) {
						// The backend's result reply marks the end of the current download and
						// wakes any waiting requesters.
						requestedEventsAreDownloaded();
					} else {
						logger.log(String.format("Unexpected message received, %s", msg.getClass().
								getName()), LogLevel.DEBUG);
					}
				}
			} catch (MessageQueueClosedException ex) {
				logger.log("message queue closed", LogLevel.DEBUG);
			} catch (InterruptedException ex) {
				logger.log(ReceiverThread.class + " interrupted", LogLevel.DEBUG);
			} catch (Exception ex) {
				java.util.logging.Logger.getLogger(ReceiverThread.class.getName()).log(Level.SEVERE, null, ex);
			} finally {
				// Runs however the loop ends, so download waiters are released even if the thread
				// dies. If the queue is still open the stream is disabled, and then the queue is
				// removed from the connection.
				requestedEventsAreDownloaded();
				if (msgQueue != null) {
					if (!msgQueue.isClosed()) {
						disableRTStreamState();
					}
					getConnection().removeMessageQueue(msgQueue);
				}
			}
		}

		/**
		 * Disables the sendout of real time events.
		 *
		 * @see EventService#disableEventStream()
		 */
		private void disableRTStreamState() {
			try {
				logger.log("Disables RT-events", LogLevel.DEBUG);
				msgQueue.postMessage(new DisableRtEventSendoutMessage());
				eventStreamEnabled = false;
			} catch (MessageQueueException ex) {
				logger.log(ReceiverThread.class.getName() + ", " + ex.getMessage(), LogLevel.ERROR);
			}
		}

		/**
		 * Enables the sendout of real time events.
		 *
		 * @see EventService#enableEventStream()
		 */
		private void enableRTStreamState(boolean onlyAlarm) {
			try {
				logger.log(String.format("Enables RT-events (only alarms = %s)", onlyAlarm), LogLevel.DEBUG);
				msgQueue.postMessage(new EnableRtEventSendoutMessage(onlyAlarm));
				eventStreamEnabled = true;
			} catch (MessageQueueException ex) {
				logger.log(ReceiverThread.class.getName() + ", " + ex.getMessage(), LogLevel.ERROR);
			}
		}

		/**
		 * Requests all events from the given breakpoint, starting at the given
		 * sequence id. A breakpoint earlier than the epoch requests all events.
		 *
		 * @param sequenceId The minimum sequenceID for events to be fetched.
		 * @param breakPoint The time from which events are requested.
		 * @return The sequence ID, or -1 if the request could not be posted
		 * @throws DBException Thrown for problem occurring with the DB
		 */
		private long initEventDownload(long sequenceId, long breakPoint) throws DBException {
			// If the breakpoint converts to a negative backend timestamp, it is replaced by the
			// Java time matching backend time 0. A request from that start covers every event.
			requestEventsBreakPoint = breakPoint;
			if (DateTypeConverter
					.JavaTimeStampToACSTimeStamp(breakPoint) < 0) {
				logger.log("Breakpoint set to earlier than EPOCH, system time set to 0 such that all events are downloaded.",
						LogLevel.DEBUG);
				requestEventsBreakPoint = DateTypeConverter
						.ACSTimeStampToJavaTimeStamp(0);
			}
			try {
				logger.log(String.
						format("Requesting events from %s UTC (sequence-id = %d)",
						requestEventsBreakPoint,
						sequenceId), LogLevel.DEBUG);
				long stStartDT = DateTypeConverter
						.JavaTimeStampToACSTimeStamp(requestEventsBreakPoint);
				RequestEventsMessage msg = new RequestEventsMessage(
						systemContext, stStartDT,
						RequestEventsMessage.INFINITE_STOP_TIME, sequenceId, 0, 0);
				msgQueue.postMessage(msg);
				// Set only once the post succeeds, and the caller holds isDownloadingEventsLock. A
				// return of -1 lets requestEvents undo its listener registration.
				isDownloadingEvents = true;
				return sequenceId;
			} catch (MessageQueueException ex) {
				Logger.getLogger(ReceiverThread.class.getName()).log(Level.SEVERE, null, ex);
				return -1;
			}
		}

		private void requestedEventsAreDownloaded() {
			eventService.requestedEventsAreDownloaded();
		}

		/**
		 * Runs on the calling thread, for example from close. Besides setting the interrupt flag,
		 * it disables the stream and removes the queue from the connection.
		 */
		@Override
		public void interrupt() {
			super.interrupt();
			if (msgQueue != null) {
				if (!msgQueue.isClosed()) {
					disableRTStreamState();
				}
				getConnection().removeMessageQueue(msgQueue);
			}
		}
	}

	@Override
	public synchronized void addEventListener(VakaEventListener listener) {
		// Every public operation that checks rights requires the same set of roles and privilege
		// before doing anything.
		getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Events);
		logger.log("Adding listener.", LogLevel.DEBUG);
		((VakaEventListenerFilterImpl) listener.getFilter()).lock();
		synchronized (realTimeListeners) {
			realTimeListeners.add(listener);
		}
		combinationFilter.registerFilter(listener.getFilter());
	}

	/**
	 * Feeds a message straight into the receiver queue. run then processes it exactly as if it had
	 * come from the backend.
	 */
	public void debugAddMessageToQueue(EventMessage msg) {
		receiverThread.msgQueue.addMessage(msg);
	}

	@Override
	public void disableEventStream() {
		getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Events);
		receiverThread.disableRTStreamState();
	}

	@Override
	public void enableEventStream() {
		getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Events);
		// Enabling with no real-time listeners only logs a warning, and the stream is still
		// enabled.
		if (realTimeListeners.isEmpty()) {
			logger.log("RT event stream enabled but there are no listeners added.", LogLevel.WARN);
		}
		// Always asks for every event type, not alarms only.
		receiverThread.enableRTStreamState(false);
	}

	public MessageQueue getMessageQueue() {
		return receiverThread.msgQueue;
	}

	@Override
	public VakaEventSystemFilter getSystemEventFilter() {
		logger.
				log("setSystemEventFilter() called", LogLevel.DEBUG);
		getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Events);
		logger.log("user has sufficient permissions.", LogLevel.DEBUG);
		// Fetch events filter in backend layer
		EventSystemFilter backendFilter = getLocalEventSystemFilter();
		int mode;
		// Convert in frontend format
		VakaEventSystemFilterImpl frontendFilter = new VakaEventSystemFilterImpl();
		// Types with id above 95 are skipped when the context's clevel is below 32. Backend modes
		// 1, 2 and 3 all map to ENABLED, and any other mode leaves the type disabled.
		for (VakaEventType eventType : VakaEventType.values()) {
			if (getConnection().getSystemContext().getClevel() < 32
					&& eventType.getId() > 95) {
				continue;
			}
			mode = backendFilter.getEventTypeFilterMode(eventType.getId());
			if (mode == 1 || mode == 2 || mode == 3) {
				frontendFilter.enableEvent(eventType, EnabledMode.ENABLED);
			}
		}
		return frontendFilter;
	}

	@Override
	public void init() {
		logger = new VakaLogger(this, Logging.EventService);
		eventFactory = new VakaEventFactory();
		realTimeListeners = new ArrayList<>();
		requestListeners = new ArrayList<>();
		// The thread is started and given a 100 ms sleep to become ready. The combination filter
		// and local filter are set afterwards, which is fine because run reads neither of them.
		receiverThread = new ReceiverThread(getSession().getSystemContext(), this);
		receiverThread.start();
		try {
			// Wait for receive thread to be ready
			Thread.sleep(100);
		} catch (InterruptedException ex) {
			java.util.logging.Logger.getLogger(EventServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
		}
		combinationFilter = new VakaEventServiceListenerCombinationFilter();
		localEventSystemFilter = getSystemServices().eventGlobalFilterGet();
		isClosing = false;
	}

	@Override
	public void removeEventListener(VakaEventListener listener) {
		getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Events);
		synchronized (realTimeListeners) {
			realTimeListeners.remove(listener);
		}
		combinationFilter.unregisterFilter(listener.getFilter());
	}

	@Override
	public void requestEventsAsync(java.util.List<VakaEventListener> listeners,
			long sequenceId, long breakpoint) throws DBException {
		getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Events);
		try {
			// awaitUninterruptibly releases the lock while waiting, and
			// requestedEventsAreDownloaded signals it. The method returns once the request is
			// posted and does not wait for the events.
			receiverThread.isDownloadingEventsLock.lock();
			while (receiverThread.isDownloadingEvents) {
				receiverThread.isDownloadingEventsCondition.awaitUninterruptibly();
			}
			requestEvents(listeners, sequenceId, breakpoint);
		} finally {
			receiverThread.isDownloadingEventsLock.unlock();
		}
	}

	@Override
	public void requestEventsAsync(VakaEventListener listener,
			long sequenceId, long breakpoint) throws DBException {
		getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Events);
		// Wraps the listener in a one-item list. The list overload checks privileges again.
		ArrayList<VakaEventListener> wrapperList = new ArrayList<>(1);
		wrapperList.add(listener);
		requestEventsAsync(wrapperList, sequenceId, breakpoint);
	}

	@Override
	public void requestEventsBlocking(java.util.List<VakaEventListener> listeners,
			long sequenceId, long breakpoint) throws DBException {
		getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Events);
		try {
			receiverThread.isDownloadingEventsLock.lock();
			while (receiverThread.isDownloadingEvents) {
				receiverThread.isDownloadingEventsCondition.awaitUninterruptibly();
			}
			requestEvents(listeners, sequenceId, breakpoint);
			// Waits a second time until the receiver clears the flag, either on a ResultMessage or
			// when the thread exits. If posting failed, the flag is still false and this returns
			// at once.
			while (receiverThread.isDownloadingEvents) {
				receiverThread.isDownloadingEventsCondition.awaitUninterruptibly();
			}
		} finally {
			receiverThread.isDownloadingEventsLock.unlock();
		}
	}

	@Override
	public void requestEventsBlocking(VakaEventListener listener,
			long sequenceId, long breakpoint) throws DBException {
		getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Events);
		ArrayList<VakaEventListener> wrapperList = new ArrayList<>(1);
		wrapperList.add(listener);
		requestEventsBlocking(wrapperList, sequenceId, breakpoint);
	}

	@Override
	public void setSystemEventFilter(VakaEventSystemFilter filter)
			throws DBException {
		logger.
				log("setSystemEventFilter() called", LogLevel.DEBUG);
		getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Events);
		logger.log("user has sufficient permissions.", LogLevel.DEBUG);
		// Fetch events filter in backend layer
		EventSystemFilter backendFilter = getSystemServices().
				eventGlobalFilterGet();
		int currentMode;
		for (VakaEventType eventType : VakaEventType.values()) {
			if (getConnection().getSystemContext().getClevel() < 32
					&& eventType.getId() > 95) {
				continue;
			}
			currentMode = backendFilter.getEventTypeFilterMode(eventType.getId());
			// An enabled type in ENABLED mode is set to backend mode 2. Any other enabled mode
			// throws before anything is stored. A disabled type is set to 0 unless it is already
			// 0.
			if (filter.eventEnabled(eventType)) {
				if (filter.getEventConfig(eventType) == VakaEventSystemFilter.EnabledMode.ENABLED) {
					backendFilter.setEventTypeFilterMode(eventType.getId(), 2);
				} else {
					throw new NotYetImplementedException(
							"System alerts not yet implemented.");
				}
			} else if (currentMode != 0) {
				backendFilter.setEventTypeFilterMode(eventType.getId(), 0);
			}
		}
		// The backend receives the whole filter in one call, and the cache changes only if that
		// call succeeds.
		setEventLocalSystemFilter(backendFilter);
	}

	private EventSystemFilter getLocalEventSystemFilter() {
		return localEventSystemFilter;
	}

	private void setEventLocalSystemFilter(
			EventSystemFilter newFilter) throws DBException {
		try {
			// The local copy changes only if the system accepts the new filter. Errors are printed
			// and thrown unless the service is closing.
			getSystemServices().eventGlobalFilterSet(newFilter);
			localEventSystemFilter = newFilter;
		} catch (PicoException e) {
			if (!isClosing) {
				e.printStackTrace();
				// Keeps the backend error code in the thrown DBException. While closing, the
				// failure is swallowed and the old cache stays.
				throw new DBException(e.getErrorCode());
			}
		}
	}

	private void fireOnEvent(VakaEvent event,
			List<VakaEventListener> listeners) {
		VakaEventListener currentListener;
		List<VakaEventListener> snapshot;
		synchronized (listeners) {
			// Dispatches on a copy taken under the list lock, so listeners can change during
			// delivery. A listener gets the event only if its filter contains the event type.
			snapshot = new ArrayList<>(listeners);
		}
		for (VakaEventListener listener : snapshot) {
			currentListener = listener;
			if (currentListener.getFilter().containsEvent(event.getEventType())) {
				currentListener.onEvent(getVakaConnection(), event);
			}
		}
	}

	private void requestEvents(List<VakaEventListener> listeners,
			long sequenceId, long breakpoint) throws DBException {
		// Listeners and filters are registered before the request is posted, so events arriving
		// right away already reach them. If posting returns -1, both registrations are undone.
		synchronized (requestListeners) {
			requestListeners.addAll(listeners);
		}
		for (VakaEventListener listener : listeners) {
			combinationFilter.registerFilter(listener.getFilter());
		}
		if (receiverThread.initEventDownload(sequenceId, breakpoint) == -1) {
			for (VakaEventListener listener : listeners) {
				combinationFilter.unregisterFilter(listener.getFilter());
			}
			synchronized (requestListeners) {
				requestListeners.removeAll(listeners);
			}
		}
	}

	/**
	 * This runs on the receiver thread. It ends the current download by dropping its listeners and
	 * their filters, then signals all waiters. A later requestEvents starts again with an empty
	 * request listener list.
	 */
	private void requestedEventsAreDownloaded() {
		try {
			receiverThread.isDownloadingEventsLock.lock();
			receiverThread.isDownloadingEvents = false;
			// Holding isDownloadingEventsLock keeps a new requestEvents from adding listeners
			// while this list is unregistered and cleared.
			for (VakaEventListener listener : requestListeners) {
				combinationFilter.unregisterFilter(listener.getFilter());
			}
			synchronized (requestListeners) {
				requestListeners.clear();
			}
			// Wakes every waiter: async callers waiting to start a download and a blocking caller
			// waiting for its download to end.
			receiverThread.isDownloadingEventsCondition.signalAll();
		} finally {
			receiverThread.isDownloadingEventsLock.unlock();
		}
	}

	@Override
	public void close() {
		logger.log("Shutting down...", LogLevel.INFO);
		isClosing = true;
		// The interrupt sets the flag and also removes the queue. join then waits for run's
		// finally block to finish.
		receiverThread.interrupt();
		try {
			receiverThread.join();
		} catch (InterruptedException e) {
			// If the closing thread is interrupted while joining, the stack trace is printed and
			// close returns without waiting for the receiver thread.
			e.printStackTrace();
		}
		logger.log("Shut down complete.", LogLevel.INFO);
	}
}
