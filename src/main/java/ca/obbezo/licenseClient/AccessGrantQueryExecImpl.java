/*
 * Sends an access grant query for one feature to the server and wraps the reply for the client.
 * The static factory sets up a new instance through the inherited FailoverExchange setters. It
 * supplies a marshaller and an unmarshaller built for the given client version, a fresh
 * ExchangeFactory, the fixed URL path and a LoggingExchange. queryByFeature then builds the query,
 * marshals it, hands the text to decodeReply and unmarshals the text that comes back.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.Feature;
import ca.obbezo.licenseSystem.exchange.ClientMarshallFactory;
import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.exchange.impl.ClientMarshallFactoryImpl;
import ca.obbezo.licenseSystem.exchange.xml.AccessGrantQuery;

final class AccessGrantQueryExecImpl
    extends FailoverExchange implements AccessGrantQueryExec {

    public static AccessGrantQueryExec create(ServerConnectionSource serverProvider,
        int clientVersion) throws LicenseClientException {
        AccessGrantQueryExecImpl result;
        ExchangeFactory exchangeFactory;
        ClientMarshallFactory marshallFactory;
        exchangeFactory = new ExchangeFactory();
        // Marshaller and unmarshaller come from the same factory, so the request and the reply are
        // handled for the same client version.
        marshallFactory = ClientMarshallFactoryImpl.create(clientVersion);
        result = new AccessGrantQueryExecImpl();
        result.setServerProvider(serverProvider);
        result.setMarshaller(marshallFactory.getClientMarshaller());
        result.setUnMarshaller(marshallFactory.getClientUnMarshaller());
        result.setExchangeFactory(exchangeFactory);
        result.setUrl("/AccessGrantQuery");
        result.setServerProvider(serverProvider);
        result.setExchange(new LoggingExchange());
        return result;
    }

    @Override
    public final AccessGrantQueryResult queryByFeature(String feature,
        Long featureInstanceId) throws LicenseClientException {
        AccessGrantQuery query;
        query = getExchangeFactory().createAccessGrantQuery();
        query.setFeature(Feature.create(feature));
        query.setFeatureInstanceId(featureInstanceId);
        // Unchecked exceptions from marshalling or unmarshalling reach the caller as they are,
        // whereas LicensePackageFeatureQueryExecImpl wraps such failures in
        // LicenseClientException.
        String xml = getMarshaller().marshallAccessGrantQuery(query);
        String replyCleaned = decodeReply(xml);
        ca.obbezo.licenseSystem.exchange.xml.AccessGrantQueryResult queryResult;
        queryResult = getUnMarshaller().unMarshallAccessGrantQueryResult(replyCleaned);
        AccessGrantQueryResultImpl resultImpl = new AccessGrantQueryResultImpl();
        resultImpl.setAccessGrantQueryResult(queryResult);
        return resultImpl;
    }
}
