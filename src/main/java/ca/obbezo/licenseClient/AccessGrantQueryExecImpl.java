package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.Feature;
import ca.obbezo.licenseSystem.exchange.ClientMarshallFactory;
import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.exchange.impl.ClientMarshallFactoryImpl;
import ca.obbezo.licenseSystem.exchange.xml.AccessGrantQuery;

final class AccessGrantQueryExecImpl
    extends FailoverExchange implements AccessGrantQueryExec {

    public static AccessGrantQueryExec create(ServerConnectionSource sessionManager_,
        int marshallType) throws LicenseClientException {
        AccessGrantQueryExecImpl result_;
        ExchangeFactory exchangeFactory_;
        ClientMarshallFactory marshallFactory_;
        exchangeFactory_ = new ExchangeFactory();
        marshallFactory_ = ClientMarshallFactoryImpl.create(marshallType);
        result_ = new AccessGrantQueryExecImpl();
        result_.setServerProvider(sessionManager_);
        result_.setMarshaller(marshallFactory_.getClientMarshaller());
        result_.setUnMarshaller(marshallFactory_.getClientUnMarshaller());
        result_.setExchangeFactory(exchangeFactory_);
        result_.setUrl("/AccessGrantQuery");
        result_.setServerProvider(sessionManager_);
        result_.setExchange(new LoggingExchange());
        return result_;
    }

    @Override
    public final AccessGrantQueryResult queryByFeature(String feature,
        Long featureInstanceId) throws LicenseClientException {
        AccessGrantQuery query_;
        Feature featureInfo_;
        query_ = getExchangeFactory().createAccessGrantQuery();
        featureInfo_ = Feature.create(feature);
        query_.setFeature(featureInfo_);
        query_.setFeatureInstanceId(featureInstanceId);
        String result_ = getMarshaller().marshallAccessGrantQuery(query_);
        String replyCleaned = decodeReply(result_);
        ca.obbezo.licenseSystem.exchange.xml.AccessGrantQueryResult result2_;
        result2_ = getUnMarshaller().unMarshallAccessGrantQueryResult(replyCleaned);
        AccessGrantQueryResultImpl resultImpl = new AccessGrantQueryResultImpl();
        resultImpl.setAccessGrantQueryResult(result2_);
        return resultImpl;
    }
}
