/*
 * Delivers events to handlers registered per event class, each handler running on the executor it
 * was subscribed with. Until enablePublishingAndFlushPending runs, publish only appends to a
 * queue. That call swaps the queue for null under the lock, then replays the queued events through
 * publish, so they reach whichever handlers are subscribed at that moment. Subscribe and
 * unsubscribe change the per-type maps under the object's lock. Publish reads a live view of a
 * type's handlers after leaving the lock, so a handler added or removed during a delivery may or
 * may not be seen.
 */
package com.google.firebase.components;

import androidx.annotation.GuardedBy;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * A simple event bus that allows publishing and subscribing {@link Event} instances to {@link
 * Subscriber} instances.
 */
class EventBus implements Subscriber, Publisher {

  /**
   * Maps each event type to its handlers, and each handler to the executor it runs on. The inner
   * maps are concurrent because publish iterates them after releasing the lock.
   */
  @GuardedBy("this")
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap =
      new HashMap<>();

  /**
   * Holds events published before enablePublishingAndFlushPending() is called. Null means delivery
   * is direct from then on.
   */
  @GuardedBy("this")
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

  /**
   * Used only by the two-argument subscribe. Unlike the executor passed to the three-argument
   * form, it is not null-checked here.
   */
  private final Executor defaultExecutor;

  EventBus(Executor executor) {
    this.defaultExecutor = executor;
  }

  /**
   * Returns the live entry set, not a copy. Iterating it outside the lock relies on the inner map
   * being a ConcurrentHashMap.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
    // Exact-key lookup. Handlers registered under any other Class, a supertype of the event's type
    // included, are not consulted.
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = handlerMap.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }
    return handlers.entrySet();
  }

  // Stops queuing and publishes the events queued so far.
  void enablePublishingAndFlushPending() {
    Queue<Event<?>> events = null;
    synchronized (this) {
      // A second call finds null here and delivers nothing.
      if (pendingEvents != null) {
        events = pendingEvents;
        // Once pendingEvents is null, every later publish skips the queue. The drained events are
        // then delivered outside the lock.
        pendingEvents = null;
      }
    }
    if (events != null) {
      // Replayed in queue order. Publish now sees pendingEvents as null, so each event goes
      // straight to delivery instead of back into a queue.
      for (Event<?> event : events) {
        publish(event);
      }
    }
  }

  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }
    // An event whose type has no subscribers is dropped. Each handler runs on its own executor.
    for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
      // Subscribe stored the handler as EventHandler<Object>, and the raw cast passes the event in
      // without a typed check. The entry is captured by the lambda, so the handler still runs even
      // if it is unsubscribed before the executor gets to it.
      entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
    }
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> subscriber) {
    subscribe(type, defaultExecutor, subscriber);
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    // The inner map for a type is created on the first subscription and removed again by
    // unsubscribe once it empties, so an empty inner map never stays in handlerMap.
    if (!handlerMap.containsKey(type)) {
      handlerMap.put(type, new ConcurrentHashMap<>());
    }
    // Keyed by handler, so subscribing the same handler again for the same type replaces its
    // executor instead of adding a second delivery.
    handlerMap.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    if (!handlerMap.containsKey(type)) {
      return;
    }

    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = handlerMap.get(type);
    // Removing a handler that was never subscribed to this type changes nothing.
    handlers.remove(handler);
    if (handlers.isEmpty()) {
      handlerMap.remove(type);
    }
  }
}
