package battery;

/**
 * One reading of the battery broadcast. The level is a fraction from 0 to 1, the temperature is in
 * °C (-1000 when unknown), the voltage in mV and the capacity in mAh (-1 when unknown).
 */
public class BatInfo {
    private final float level;
    private final int temperature;
    private final int health;
    private final String technology;
    private final long voltage;
    private final int capacity;
    private final int plugged;

    public BatInfo(float level, int temperature, int health, String technology, long voltage, int capacity, int plugged) {
        this.level = level;
        this.temperature = temperature;
        this.health = health;
        this.technology = technology;
        this.voltage = voltage;
        this.capacity = capacity;
        this.plugged = plugged;
    }

    public float getLevel() {
        return level;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getHealth() {
        return health;
    }

    public String getTechnology() {
        return technology;
    }

    public long getVoltage() {
        return voltage;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getPlugged() {
        return plugged;
    }
}
