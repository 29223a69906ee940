package com.lanrador.robots;

import com.lanrador.choicescript.AbstractAlarmNotification;

/**
 * Receives the alarm that NotificationBridge schedules.
 */
public class AlarmNotification extends AbstractAlarmNotification {
}
