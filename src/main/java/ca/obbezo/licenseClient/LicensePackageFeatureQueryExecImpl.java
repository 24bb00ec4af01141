package ca.obbezo.licenseClient;

import ca.obbezo.licenseClient.exceptions.LicenseClientException;
import ca.obbezo.licenseSystem.Feature;
import ca.obbezo.licenseSystem.exchange.ClientMarshallFactory;
import ca.obbezo.licenseSystem.exchange.ExchangeFactory;
import ca.obbezo.licenseSystem.exchange.impl.ClientMarshallFactoryImpl;
import ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeatureQuery;

import java.util.Collection;

final class LicensePackageFeatureQueryExecImpl extends FailoverExchange implements LicensePackageFeatureQueryExec {

    public static LicensePackageFeatureQueryExec create(ServerConnectionSource sessionManager_,
        int marshallType) throws LicenseClientException {
        ExchangeFactory exchangeFactory_;
        ClientMarshallFactory marshallFactory_;
        LicensePackageFeatureQueryExecImpl result_;
        exchangeFactory_ = new ExchangeFactory();
        marshallFactory_ = ClientMarshallFactoryImpl.create(marshallType);
        result_ = new LicensePackageFeatureQueryExecImpl();
        result_.setServerProvider(sessionManager_);
        result_.setMarshaller(marshallFactory_.getClientMarshaller());
        result_.setUnMarshaller(marshallFactory_.getClientUnMarshaller());
        result_.setExchangeFactory(exchangeFactory_);
        result_.setUrl("/LicensePackageFeatureQuery");
        result_.setServerProvider(sessionManager_);
        result_.setExchange(new LoggingExchange());
        return result_;
    }

    private LicensePackageFeatureQueryResult executeQuery(LicensePackageFeatureQuery theQuery) throws LicenseClientException {
        String xml_;
        try {
            xml_ = getMarshaller().marshallLicensePackageFeatureQuery(theQuery);
        } catch (Throwable e) {
            throw new LicenseClientException(e);
        }
        String replyCleaned = decodeReply(xml_);
        ca.obbezo.licenseSystem.exchange.xml.LicensePackageFeatureQueryResult unMarshalled;
        try {
            unMarshalled = getUnMarshaller().unMarshallLicensePackageFeatureQueryResult(replyCleaned);
        } catch (Throwable e) {
            throw new LicenseClientException(e);
        }
        LicensePackageFeatureQueryResultImpl resultImpl = new LicensePackageFeatureQueryResultImpl();
        resultImpl.setDelegate(unMarshalled);
        return resultImpl;
    }

    @Override
    public final Collection<LicensePackageFeature> getAll() throws LicenseClientException {
        LicensePackageFeatureQuery theQuery = getExchangeFactory().createLicensePackageFeatureQuery();
        return executeQuery(theQuery).getResult();
    }

    @Override
    public final Collection<LicensePackageFeature> queryByFeature(String featureId) throws LicenseClientException {
        LicensePackageFeatureQuery theQuery = getExchangeFactory().createLicensePackageFeatureQuery();
        Feature featureInfo_ = Feature.create(featureId);
        theQuery.setFeature(featureInfo_);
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
