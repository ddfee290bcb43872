package com.miui.zeus.utils.cache;

import java.util.Map;

public interface Recorder {
    public void record(String key);
    public void recordAll(Map<String, String> map);
    public void reset();
    public void start();
    public void stop();
    public void flush();
}
