/*
 * Runs license package feature queries against the server and returns the matching features as
 * client objects. create sets up an instance with a fresh ExchangeFactory, a version-specific
 * marshaller and unmarshaller, the fixed URL path and a LoggingExchange. Each public query method
 * builds a new query, sets at most one criterion and passes it to executeQuery. executeQuery
 * marshals the query, hands the text to decodeReply and unmarshals the reply that comes back.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.Feature;
import ca.obbezo.licenseSystem.exchange.ClientMarshallFactory;
import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.exchange.impl.ClientMarshallFactoryImpl;
import ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeatureQuery;

import java.util.Collection;

final class LicensePackageFeatureQueryExecImpl extends FailoverExchange implements LicensePackageFeatureQueryExec {

    public static LicensePackageFeatureQueryExec create(ServerConnectionSource serverProvider,
        int clientVersion) throws LicenseClientException {
        ExchangeFactory exchangeFactory;
        ClientMarshallFactory marshallFactory;
        LicensePackageFeatureQueryExecImpl result;
        exchangeFactory = new ExchangeFactory();
        // Marshaller and unmarshaller come from one factory created for clientVersion, so the
        // request and its reply use the same version.
        marshallFactory = ClientMarshallFactoryImpl.create(clientVersion);
        result = new LicensePackageFeatureQueryExecImpl();
        result.setServerProvider(serverProvider);
        result.setMarshaller(marshallFactory.getClientMarshaller());
        result.setUnMarshaller(marshallFactory.getClientUnMarshaller());
        result.setExchangeFactory(exchangeFactory);
        result.setUrl("/LicensePackageFeatureQuery");
        result.setServerProvider(serverProvider);
        result.setExchange(new LoggingExchange());
        return result;
    }

    /**
     * Any Throwable from marshalling or unmarshalling, errors included, is wrapped in
     * LicenseClientException, so callers see one checked type. Failures in decodeReply propagate
     * as they are because that call lies outside both try blocks.
     */
    private LicensePackageFeatureQueryResult executeQuery(LicensePackageFeatureQuery theQuery) throws LicenseClientException {
        String xml;
        try {
            xml = getMarshaller().marshallLicensePackageFeatureQuery(theQuery);
        } catch (Throwable e) {
            throw new LicenseClientException(e);
        }
        String replyCleaned = decodeReply(xml);
        ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeatureQueryResult unMarshalled;
        try {
            unMarshalled = getUnMarshaller().unMarshallLicensePackageFeatureQueryResult(replyCleaned);
        } catch (Throwable e) {
            throw new LicenseClientException(e);
        }
        // The wrapper holds the unmarshalled reply; getResult builds the client-side feature list
        // from it on demand.
        LicensePackageFeatureQueryResultImpl resultImpl = new LicensePackageFeatureQueryResultImpl();
        resultImpl.setDelegate(unMarshalled);
        return resultImpl;
    }

    @Override
    public final Collection<LicensePackageFeature> getAll() throws LicenseClientException {
        // The query is sent without any criterion set, unlike the other three query methods.
        LicensePackageFeatureQuery theQuery = getExchangeFactory().createLicensePackageFeatureQuery();
        return executeQuery(theQuery).getResult();
    }

    @Override
    public final Collection<LicensePackageFeature> queryByFeature(String featureId) throws LicenseClientException {
        LicensePackageFeatureQuery theQuery = getExchangeFactory().createLicensePackageFeatureQuery();
        theQuery.setFeature(Feature.create(featureId));
        return executeQuery(theQuery).getResult();
    }

    @Override
    public final Collection<LicensePackageFeature> queryFeatureByAccessId(long accessId)
        throws LicenseClientException {
        LicensePackageFeatureQuery theQuery = getExchangeFactory().createLicensePackageFeatureQuery();
        theQuery.setAccessId(accessId);
        return executeQuery(theQuery).getResult();
    }

    @Override
    public final Collection<LicensePackageFeature> queryFeatureByAccessParameter(String accessParameter)
        throws LicenseClientException {
        LicensePackageFeatureQuery theQuery = getExchangeFactory().createLicensePackageFeatureQuery();
        theQuery.setAccessParameter(accessParameter);
        return executeQuery(theQuery).getResult();
    }
}
