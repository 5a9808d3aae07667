/*
 * Holds three observer lists for one module and delivers events to them synchronously on the
 * caller's thread. register and addObserver put an observer into one group, skipping null.
 * notifyObservers always runs the default group first, then the named group. dispatch and register
 * both use the UI group. Each list is iterated while its own monitor is held, so other threads
 * cannot add to it until delivery ends.
 */
package com.garrira.android.observer;

import java.util.List;
import java.util.Vector;

/**
 * 分模块的观察者总控类
 *
 */
public class ObserverHub {
    List<Observer> uiObservers = new Vector<>();
    List<Observer> bgObservers = new Vector<>();
    List<Observer> defaultObservers = new Vector<>();
    ObserverHubRegistry.ModuleType module;

    public ObserverHub(ObserverHubRegistry.ModuleType module) {
        this.module = module;
    }

    public void register(Observer observer) {
        addObserver(ObserverGroup.UI_OBSERVERS, observer);
    }

    /**
     * contains compares with equals, so an equal observer is not added twice to one group. It may
     * still sit in several groups; one in both the default and UI groups gets each dispatch twice.
     */
    public void addObserver(ObserverGroup group, Observer observer) {
        if (observer != null) {
            switch (group) {
                case UI_OBSERVERS:
                    synchronized (uiObservers) {
                        if (!uiObservers.contains(observer)) {
                            uiObservers.add(observer);
                        }
                    }
                    break;
                case BG_OBSERVERS:
                    synchronized (bgObservers) {
                        if (!bgObservers.contains(observer)) {
                            bgObservers.add(observer);
                        }
                    }
                    break;
                case DEFAULT_OBSERVER:
                    synchronized (defaultObservers) {
                        if (!defaultObservers.contains(observer)) {
                            defaultObservers.add(observer);
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Example: dispatch(5, x) calls onEvent(5, x) on every default observer, then on every UI
     * observer.
     */
    public void dispatch(int eventType, Object data) {
        notifyObservers(eventType, ObserverGroup.UI_OBSERVERS, data);
    }

    /**
     * 默认观察者总会收到通知，随后再通知指定分组的观察者
     */
    public void notifyObservers(int eventType, ObserverGroup group, Object data) {
        synchronized (defaultObservers) {
            for (Observer observer : defaultObservers) {
                observer.onEvent(eventType, data);
            }
        }
        // Passing DEFAULT_OBSERVER notifies only the default list, once, because this switch has
        // no case for it.
        switch (group) {
            case UI_OBSERVERS:
                synchronized (uiObservers) {
                    for (Observer observer : uiObservers) {
                        observer.onEvent(eventType, data);
                    }
                }
                break;
            case BG_OBSERVERS:
                synchronized (bgObservers) {
                    for (Observer observer : bgObservers) {
                        observer.onEvent(eventType, data);
                    }
                }
                break;
            default:
                break;
        }
    }

    public enum ObserverGroup {
        UI_OBSERVERS,
        BG_OBSERVERS,
        DEFAULT_OBSERVER
    }
}
