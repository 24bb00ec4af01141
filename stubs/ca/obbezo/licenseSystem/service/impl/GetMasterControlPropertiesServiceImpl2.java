// Stand-in for the maker's shared library, which cannot be had: written for this project from its callers.
package ca.obbezo.licenseSystem.service.impl;

import ca.obbezo.licenseSystem.exchange.impl.PropertiesCodec;
import ca.obbezo.licenseSystem.exchange.xml.MasterControlPropertiesImpl;
import ca.obbezo.licenseSystem.http.HttpClient2;
import ca.obbezo.licenseSystem.http.HttpPostMethodFactory;
import ca.obbezo.licenseSystem.masterControl.MasterControlProperties;
import ca.obbezo.licenseSystem.service.GetMasterControlPropertiesService;
import ca.obbezo.licenseSystem.service.ServiceExecutionException;

import java.io.IOException;

/** Asks one server for the master-control properties of its cluster. */
public final class GetMasterControlPropertiesServiceImpl2 implements GetMasterControlPropertiesService {
  public static final String PATH = "/MasterControlPropertiesQuery";

  private final HttpClient2 client;
  private MasterControlProperties properties;

  private GetMasterControlPropertiesServiceImpl2(HttpClient2 client) {
    this.client = client;
  }

  public static GetMasterControlPropertiesService create(HttpClient2 client) {
    return new GetMasterControlPropertiesServiceImpl2(client);
  }

  public void execute() throws ServiceExecutionException {
    try {
      properties = PropertiesCodec.read(HttpPostMethodFactory.create(client, PATH).call("", true), MasterControlPropertiesImpl.class);
    } catch (IOException e) {
      throw new ServiceExecutionException(e);
    }
  }

  public MasterControlProperties getMasterControlProperties() {
    return properties;
  }
}
