/*
 * A plain holder with one getter and one setter per field and no checks. Setters store values as
 * given, and nothing ties one field to another.
 */
package com.pingan.core.data.entity;

/** The last battery state the device reported. */
public class BatteryInfo {

    /**
     * Every int field starts at 0 and present starts at false until its setter runs.
     */
    private int status;
    private int level;
    private int scale;
    private int health;
    private boolean present;
    private int plugged;
    /**
     * The only reference field, so it is the one getter that can return null.
     */
    private String technology;
    private int temperature;
    private int voltage;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getScale() { return scale; }
    public void setScale(int scale) { this.scale = scale; }
    public int getHealth() { return health; }
    public void setHealth(int health) { this.health = health; }
    public boolean isPresent() { return present; }
    public void setPresent(boolean present) { this.present = present; }
    public int getPlugged() { return plugged; }
    public void setPlugged(int plugged) { this.plugged = plugged; }
    public String getTechnology() { return technology; }
    public void setTechnology(String technology) { this.technology = technology; }
    public int getTemperature() { return temperature; }
    public void setTemperature(int temperature) { this.temperature = temperature; }
    public int getVoltage() { return voltage; }
    public void setVoltage(int voltage) { this.voltage = voltage; }
}
