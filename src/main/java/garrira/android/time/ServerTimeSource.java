package garrira.android.time;

import com.garrira.android.util.ServerTimeUtil;

import java.security.SecureRandom;

/**
 * The signing key and server time that the server hands over at login and registration. The
 * server time is kept by ServerTimeUtil; the key here, for the signed request headers.
 */
public class ServerTimeSource {
    private static final ServerTimeSource instance = new ServerTimeSource();
    private static final SecureRandom random = new SecureRandom();

    private final Session session = new Session();

    public static ServerTimeSource getInstance() {
        return instance;
    }

    /** A fresh random number for one signature. */
    public static String getRdCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    public TimeInfo getTimeInfo() {
        return session;
    }

    public ServerTime getServerTime() {
        return session;
    }

    public Session getSession() {
        return session;
    }

    public TimeInfo getTimeConfig() {
        return session;
    }

    public TimeInfo getSignInfo() {
        return session;
    }

    /** Fetches the server time again. */
    public void sync() {
        ServerTimeUtil.fetchServerTime();
    }

    public void refresh() {
        sync();
    }

    /** The key type (the signing key itself) and the server time of the last login. */
    public static class TimeInfo {
        private volatile String type;

        public void setType(String type) {
            this.type = type;
        }

        /** The server time in ms; the span to the device clock is stored for every later call. */
        public void setTime(String time) {
            try {
                ServerTimeUtil.storeTimeSpan(System.currentTimeMillis() - Long.parseLong(time.trim()));
            } catch (Exception e) {
                // no usable server time: the stored span stays
            }
        }

        public String getKey() {
            return type;
        }

        public String getSignType() {
            return type;
        }

        /** Server time minus device time, in ms. */
        public long getOffset() {
            return -ServerTimeUtil.getTimeSpan();
        }

        public long getServerTimeOffset() {
            return getOffset();
        }

        public long getSignTimeSpan() {
            return ServerTimeUtil.getTimeSpan();
        }

        /** A key from the server signs with the server's (SM) scheme, named in its own header. */
        public boolean isSmEnabled() {
            return type != null && type.length() > 0;
        }

        /** True while no key came from the server, so the native library's default key signs. */
        public boolean isNativeDefault() {
            return !isSmEnabled();
        }
    }

    public static class ServerTime extends TimeInfo {
    }

    public static class Session extends ServerTime {
    }
}
