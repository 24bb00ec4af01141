/*
 * Wraps an XML request-feature object that carries a feature, a request id and optional access ids
 * and access parameters, and every getter delegates to it. The plain factories set only the
 * feature. The access factories check each id and parameter, and use the given request id or a
 * random UUID. Equality and hashing use only the wrapped object, so two wrappers are equal exactly
 * when their XML features are equal.
 */
package ca.obbezo.licenseClient;

import ca.obbezo.licenseSystem.Feature;
import ca.obbezo.licenseSystem.exchange.ExchangeFactory;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

final class RequestedFeatureImpl
  implements RequestedFeature
{
  /**
   * One static factory is shared by every creation call.
   */
  private static ExchangeFactory exchangeFactory = new ExchangeFactory();


  public final int hashCode()
  {
    int result = 1;
    // 31 * 1 plus the XML hash, or exactly 31 when the XML feature is null, which keeps it
    // consistent with equals.
    result = 31 * result + (this.xmlFeature == null ? 0 : this.xmlFeature.hashCode());
    return result;
  }

  @Override
  public final boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    RequestedFeatureImpl other = (RequestedFeatureImpl)obj;
    if (this.xmlFeature == null) {
      if (other.xmlFeature != null) return false;
    }
    else if (!this.xmlFeature.equals(other.xmlFeature)) return false;
    return true;
  }

  public static RequestedFeature create(Feature feature)
  {
    ca.obbezo.licenseSystem.exchange.xml.RequestedFeature xmlFeature = exchangeFactory.createRequestedFeature();
    xmlFeature.setFeature(feature);
    RequestedFeatureImpl requestedFeature = new RequestedFeatureImpl();
    requestedFeature.xmlFeature = xmlFeature;
    return requestedFeature;
  }

  public static RequestedFeature createWithAccess(Feature feature, Collection<Long> accessIds, Collection<String> accessParameters, String requestId)
  {
    ca.obbezo.licenseSystem.exchange.xml.RequestedFeature xmlFeature = exchangeFactory.createRequestedFeature(requestId);
    xmlFeature.setFeature(feature);

    RequestedFeatureImpl requestedFeature = new RequestedFeatureImpl();
    requestedFeature.xmlFeature = xmlFeature;
    // A null collection adds nothing. A null id throws IllegalArgumentException, and the partly
    // filled object is discarded because the exception escapes.
    if (accessIds != null)
    {
      for (Long id : accessIds) {
        if (id == null) {
          throw new IllegalArgumentException("null value not permitted");
        }
        requestedFeature.xmlFeature.addAccessId(id.longValue());
      }
    }
    if (accessParameters != null)
    {
      for (String parameter : accessParameters) {
        // isEmpty rejects null and "" but accepts whitespace such as " ".
        if (StringUtils.isEmpty(parameter)) {
          throw new IllegalArgumentException("empty value not permitted");
        }
        requestedFeature.xmlFeature.addAccessParameter(parameter);
      }
    }
    return requestedFeature;
  }

  public static RequestedFeature create(String featureName)
  {
    return create(Feature.create(featureName));
  }

  public static RequestedFeature create(String featureName, Set<Long> accessIds, Set<String> accessParameters)
  {
    // Each call draws a fresh random UUID, so two requests with the same name and access sets
    // carry different request ids.
    return createWithAccess(Feature.create(featureName), accessIds, accessParameters, UUID
      .randomUUID().toString());
  }

  public static RequestedFeature create(Feature feature, Set<Long> accessIds, Set<String> accessParameters)
  {
    return createWithAccess(feature, accessIds, accessParameters, UUID
      .randomUUID().toString());
  }

  public final Collection<Long> getAccessIds()
  {
    return this.xmlFeature.getAccessIds();
  }

  public final Collection<String> getAccessParameters()
  {
    return this.xmlFeature.getAccessParameters();
  }

  public final String getDescription()
  {
    return this.xmlFeature.getDescription();
  }

  public final Feature getFeature()
  {
    return this.xmlFeature.getFeature();
  }

  public final String getFeatureId()
  {
    return this.xmlFeature.getFeatureId();
  }

  public final String getName()
  {
    return this.xmlFeature.getName();
  }

  public final ca.obbezo.licenseSystem.exchange.xml.RequestedFeature getXmlFeature() {
    return this.xmlFeature;
  }

  public final String getRequestId()
  {
    return this.xmlFeature.getRequestId();
  }

  public final String toString()
  {
    return "RequestedFeatureImpl(requestedFeature=" + this.xmlFeature + ")";
  }

  private ca.obbezo.licenseSystem.exchange.xml.RequestedFeature xmlFeature;
}
