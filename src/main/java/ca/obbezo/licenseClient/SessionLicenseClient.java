/*
 * Sends access, release and replication-control requests to one license server over a session that
 * is opened on demand and reused across calls. Each send first calls ensureSession, which connects
 * only when no session is held. Any failure during an exchange logs the request description,
 * resets and drops the session, and rethrows as LicenseClientException, so the next call
 * reconnects. Access requests also drop the session when the result reports the server as
 * unavailable. The session is kept in BaseClient through getSession and setSession.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.exceptions.ClientSessionException;
import ca.obbezo.licenseSystem.exchange.xml.AccessRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReleaseRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReleaseRequestReply;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequest;
import ca.obbezo.licenseSystem.exchange.xml.ReplicationControlRequestReply;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * License Client using Session object to dialog with server.
 */
final class SessionLicenseClient extends BaseClient implements LicenseExchangeClient
{
    private static final Logger logger = Logger.getLogger(XorStringCipher.xorTransform(StringDecoder.decode(
		""
	)));
	
    private static final String accessRequestFormat = XorStringCipher.xorTransform(StringDecoder.decode(
		""
	));
	
    private static final String authorizedFeaturesFormat = XorStringCipher.xorTransform(StringDecoder.decode(
		""
	));
    
	private static final String deniedFeaturesFormat = XorStringCipher.xorTransform(StringDecoder.decode(
		""
	));
	
	private static final String releaseDescriptionFormat = XorStringCipher.xorTransform(StringDecoder.decode(
		""
	));
	
	private static final String releasedFormat = XorStringCipher.xorTransform(StringDecoder.decode(
		""
	));
	
	private static final String replicationControlFormat = XorStringCipher.xorTransform(StringDecoder.decode(
		""
	));

	private static final String replicationControlDoneFormat = XorStringCipher.xorTransform(StringDecoder.decode(   
		""
	));

    @Override
    public final AccessRequest createAccessRequest(
        Set<RequestedFeature> requestedFeatures,
        AccessRequestPostCreateHook postCreateHook)
    {
        // Builds with a null session id. sendAccessRequest fills in the id later from the live
        // session.
        AccessRequest ar = getConfigurator().createAccessRequest(
            requestedFeatures,
            null,
            postCreateHook);

        // Set after the hook has already run inside createAccessRequest, so a hook cannot turn
        // this flag off.
        ar.setReRequest(true);
        return ar;
    }
    
    private void ensureSession() throws LicenseClientException
    {
        // An existing session is reused without checking it, so the send methods drop it on
        // failure to force a fresh connect next time.
        if (getSession() == null)
        {
            try
            {
                setSession(connect());
            }
            catch (IOException e)
            {
                closeSession();
                // Wraps the IOException so that callers only ever see LicenseClientException from
                // a failed connect.
                throw new LicenseClientException(e);
            }
        }
    }
    
    private void closeSession()
    {
        // Does nothing when no session is held, so the error paths can call it unconditionally.
        if (getSession() != null)
        {
            getSession().reset();
            setSession(null);
        }
    }
    
	private void logSevere(String msg)
    {
        logger.log(Level.SEVERE, withSessionId(msg));
    }

	private void logError(String msg, Throwable th)
	{
		String errorFormat = "";
		
		logger.log(
			Level.SEVERE, 
			withSessionId(String.format(errorFormat, this.getServerAddress(), msg)), 
			th
		);
	}
	
	private void logMessage(final String msg)
	{
		// Null or blank messages are skipped. Others get the session id attached and are logged at
		// FINE.
		if (StringUtils.isNotBlank(msg) == true)
		{
			final String message = withSessionId(msg);
			logger.fine(message);
		}
	}
	
	private String describeAccessRequest(final AccessRequest request) 
	{
		return String.format(accessRequestFormat, this.getServerAddress(), request.getRequestFeaturesString());	
	}

	private String describeRelease(final ReleaseRequest release) 
	{
		return String.format(releaseDescriptionFormat, this.getServerAddress(), release.getFeaturesString());
	}
	
	private String describeReplicationControl(final ReplicationControlRequest replicationControlRequest) 
	{
		return String.format(replicationControlFormat, this.getServerAddress(), replicationControlRequest);
	}
	
    @Override
    public final ReplicationControlRequestReply sendReplicationControl(final ReplicationControlRequest request) 
        throws LicenseClientException
    {
        ensureSession();
        // This check sits outside the try, so a null session fails with IllegalArgumentException
        // without closing anything.
        Validate.notNull( getSession() );
        
		logMessage(describeReplicationControl(request));
		
		try
        {
			// The session serializes the request, the exchange sends it using the session's
			// replication-control method, and the same session later parses the reply text.
			String replicationControlReplyText = getSession().getExchange()
	                .call(getSession().getReplicationControlMethod(), getSession().getSession().createRequest(request));

	        // A blank reply counts as a failure. The outer catch then logs it, drops the session
	        // and rethrows it unchanged.
	        if (StringUtils.isNotBlank(replicationControlReplyText) == true)
	        {
	            try
	            {
	                ReplicationControlRequestReply reply = getSession().getSession().getReplicateControlReply(replicationControlReplyText);
	                logMessage(String.format(
	                    XorStringCipher.xorTransform(StringDecoder.decode("")),
	                    reply));
					logMessage(String.format(replicationControlDoneFormat,
	                	this.getServerAddress(), reply));
	                
					return reply;
	            }
	            catch (ClientSessionException e)
	            {
	                logSevere(String.format(
	                    XorStringCipher.xorTransform(StringDecoder.decode("")),
	                    e.getMessage()));
	                throw new LicenseClientException(e);
	            }
	        }
	        else
	        {
	            throw new LicenseClientException(XorStringCipher.xorTransform(StringDecoder.decode("")));
	        }
        }
        catch (Throwable e)
        {
            logError(describeReplicationControl(request), e);
            closeSession();
            // Any LicenseClientException, including ones thrown inside the try above, passes
            // through as is. Anything else, including runtime errors, is wrapped once.
            Throwables.propagateIfInstanceOf(e, LicenseClientException.class);
            throw new LicenseClientException(e);
        }
    }
	
    @Override
	public final RequestResult sendAccessRequest(final AccessRequest request) throws LicenseClientException 
	{
		ensureSession();
        Validate.notNull( getSession() );
        
        // Get ready to send request
		request.setSessionId(getSession().getSessionId());
		logMessage(describeAccessRequest(request));

		RequestResult result = null;
		try
		{
			result = requestAccess(getSession(), request);
        
			// A null result would fail here. The catch would then wrap that failure, so the
			// Validate below only sees non-null results.
			logMessage(String.format(authorizedFeaturesFormat,
					this.getServerAddress(), result.getAuthorizedFeaturesString()));
			logMessage(String.format(deniedFeaturesFormat,
					this.getServerAddress(), result.getDeniedFeatureFeaturesString()));
         
			// The session is only dropped when the server is not available
			if (isServerUnavailable(result))
	        {
				// Closing does not throw, so the result is still returned to the caller after the
				// session is dropped.
				closeSession();
	        }
		}
		catch (Throwable th)
		{
			logError(describeAccessRequest(request), th);
			closeSession();
			Throwables.propagateIfInstanceOf(th, LicenseClientException.class);
			throw new LicenseClientException(th);
		}

		Validate.notNull(result);
		return result;
	}
	
	@Override
	public final void sendRelease(final ReleaseRequest request) throws LicenseClientException 
	{
		ensureSession();
		request.setSessionId(getSession().getSessionId());
		logMessage(describeRelease(request));
		Validate.notNull(getSession());
        
        try
        {
			String releaseReplyText = getSession().getExchange()
                .call(getSession().getReleaseMethod(), getSession().getSession().createRequest(request));

	        // Same pattern as replication control: the reply is parsed and logged, a blank reply
	        // is thrown as a failure, and nothing is returned on success.
	        if (StringUtils.isNotBlank(releaseReplyText))
	        {
                try
                {

                    ReleaseRequestReply releaseRequestReply = getSession().getSession().getReleaseRequestReply(releaseReplyText);
                    logMessage(String.format(
                        releasedFormat,
                        this.getServerAddress()));

                    logMessage(String.format(
                        XorStringCipher.xorTransform(StringDecoder.decode("")),
                        releaseRequestReply));
                }
                catch (ClientSessionException e)
                {
                    logSevere(String.format(
                        XorStringCipher.xorTransform(StringDecoder.decode("")),
                        e.getMessage()));
                    throw new LicenseClientException(e);
                }
	        }
	        else
	        {
	            throw new LicenseClientException(XorStringCipher.xorTransform(StringDecoder.decode("")));
	        }
        }
        catch (Throwable e)
        {
            logError(describeRelease(request), e);
            closeSession();
            Throwables.propagateIfInstanceOf(e, LicenseClientException.class);
            throw new LicenseClientException(e);
        }
	}

	@Override
	public final String getServerAddress()
	{
		// Exposes BaseClient's address through LicenseExchangeClient. Every log line and request
		// description uses it.
		return super.getServerAddress();
	}
	

}
