/*
 * Mutable holder for one quote's prices, times, volumes and status codes, all primitives. reset
 * zeroes every field so an instance can be reused, and copyFrom overwrites every field from
 * another instance, which gives an independent copy because no field refers to another object.
 */
package obnonia.qlmobile.data;

public class Quote2 {

    public int kind;
    public int price;
    public int avgPrice;
    public int scale;
    public int level;
    public short sign;

    public long lastTime;
    public long openTime;
    public long volume;
    public long bid;
    public long ask;
    public long high;
    public long low;
    public long turnover;
    public long openVolume;
    public long closeVolume;
    public long holding;

    public int tradeCount;
    public int flag;
    public int status;
    public int ratio;

    /**
     * Sets each of the 21 fields back to zero, so one instance can be refilled instead of
     * allocating a new one.
     */
    public void reset() {
        kind = 0;
        price = 0;
        avgPrice = 0;

        level = 0;
        scale = 0;
        sign = 0;

        lastTime = 0;
        openTime = 0;
        volume = 0;
        bid = 0;
        ask = 0;
        high = 0;
        low = 0;
        turnover = 0;
        openVolume = 0;
        closeVolume = 0;
        holding = 0;
        ratio = 0;

        tradeCount = 0;
        flag = 0;
        status = 0;
    }

    /**
     * A null source is ignored and leaves this instance unchanged; otherwise all 21 fields are
     * copied.
     */
    public void copyFrom(Quote2 source) {
        if (source == null) return;

        this.status = source.status;
        this.flag = source.flag;
        this.lastTime = source.lastTime;
        this.openTime = source.openTime;
        this.tradeCount = source.tradeCount;
        this.volume = source.volume;
        this.bid = source.bid;
        this.ask = source.ask;
        this.turnover = source.turnover;
        this.openVolume = source.openVolume;
        this.closeVolume = source.closeVolume;
        this.holding = source.holding;
        this.ratio = source.ratio;
        this.high = source.high;
        this.low = source.low;
        this.scale = source.scale;
        this.level = source.level;
        this.kind = source.kind;
        this.price = source.price;
        this.avgPrice = source.avgPrice;
        this.sign = source.sign;
    }
}
