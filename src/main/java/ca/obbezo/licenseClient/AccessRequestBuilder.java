/*
 * Builds XML access requests from client-side requested features and holds two static helpers.
 * createAccessRequest needs setExchangeFactory called first. It fills fixed defaults, converts
 * each RequestedFeature to its XML form, and then lets an optional hook alter the request.
 * millisUntil turns an absolute Calendar time into a delay with a one-second floor.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.exchange.xml.AccessRequest;
import ca.obbezo.licenseSystem.util.TimeUtil;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.Validate;

final class AccessRequestBuilder
{
	private ExchangeFactory exchangeFactory;

    public final AccessRequest createAccessRequest(Set<RequestedFeature> requestedFeatures, String sessionId, AccessRequestPostCreateHook postCreateHook)
	{
        AccessRequest accessRequest = exchangeFactory.createAccessRequest();
        accessRequest.setSystemAttributes();
        accessRequest.setTag(null);
        accessRequest.setSessionId(sessionId);
        accessRequest.setUseComputerNameConstraint(false);
        accessRequest.setUseUserNameConstraint(false);
        accessRequest.setAllOrNothing(false);
        // A raw set because it collects the XML feature objects from getXmlFeature. Features whose
        // XML objects are equal collapse to one entry.
        Set features = new HashSet();
        for (RequestedFeature v : requestedFeatures)
        {
            // Only RequestedFeatureImpl instances carry an XML feature. Any other implementation
            // makes Validate throw IllegalArgumentException, so no request is returned.
            Validate.isTrue(v instanceof RequestedFeatureImpl);
            features.add(((RequestedFeatureImpl)v).getXmlFeature());
        }

        accessRequest.setRequestedFeatures(features);
        // The hook runs after every default above has been set, so any value it writes overrides
        // them.
        if (postCreateHook != null)
        {
            postCreateHook.call(accessRequest);
        }
        
        return accessRequest;
    }

    protected final void setExchangeFactory(ExchangeFactory exchangeFactory)
    {
        this.exchangeFactory = exchangeFactory;
    }

    static boolean isNullOrEmpty(final String s)
    {
        return s == null || s.length() == 0;
    }

    /**
     * Calculates number of milliseconds left until time has elapsed.
     * @param time Calendar time elapse
     * @return Number of milliseconds until time has elapsed.
     */
    static long millisUntil(Calendar time)
    {
		final long ZERO_MILLI = 0;
		
        // Both times are compared in whole seconds, so sub-second parts are dropped; for example,
        // 10,999 ms becomes 10 s.
        long timeSeconds = time.getTimeInMillis() / 1000;
        long secondsSinceEpoch = TimeUtil.getSecondsFromEpoch();

		long delayMillis = ZERO_MILLI;
		
		if (timeSeconds > secondsSinceEpoch)
		{
			delayMillis = (timeSeconds - secondsSinceEpoch) * 1000;
		}

		final long EXPIRY_TIME_MILLI_THRESHOLD = 1000;
		
		// A target in the past, at the present, or less than a second ahead returns 1000, so the
		// result is never zero or negative. A target three whole seconds ahead gives 3000.
		if ( delayMillis < EXPIRY_TIME_MILLI_THRESHOLD )
		{
			return EXPIRY_TIME_MILLI_THRESHOLD;
		}

        return delayMillis;
    }
}
