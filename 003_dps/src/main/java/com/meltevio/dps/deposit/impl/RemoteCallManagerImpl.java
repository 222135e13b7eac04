/*
 * A Spring service whose public methods all run in a REQUIRED transaction; it hands deposit
 * operations to managers looked up through ServiceLocator. createDepositActivity and generateSipId
 * both build a parameter map holding PRODUCER_ID and try to load the producer. They then call
 * createAndFireEvent, which adds the activity, material-flow and producer details and sends the
 * event. Event and producer-lookup failures are caught and logged at each level, so they never
 * stop the main operation. generateSipId fires its event before calling the staging service, and
 * it retries that call only on WebServiceException.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.config.EventMD;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.model.HFrEvent;
import com.meltevio.core.infra.svc.api.GeneralParameterManager;
import com.meltevio.core.infra.svc.api.common.msgQueue.EventMsgClient;
import com.meltevio.core.infra.svc.api.config.EventFactory;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.dps.backoffice.model.HDpProducer;
import com.meltevio.dps.backoffice.svc.api.ProducerManager;
import com.meltevio.dps.deposit.api.DepositActivityManager;
import com.meltevio.dps.deposit.api.DepositContentManager;
import com.meltevio.dps.deposit.api.RemoteCallManagerLocal;
import com.meltevio.dps.deposit.api.RemoteCallManagerRemote;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;
import com.meltevio.dps.staging.StagingService;

import java.util.HashMap;
import java.util.List;

import javax.xml.ws.WebServiceException;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implements the <code>RemoteCallManagerLocal</code> and <code>RemoteCallManagerRemote</code> interfaces.
 * 
 * <h2>Description:</h2>
 * <p>
 * This class is the service implementation class of the "RemoteCallManager" bean.
 * </p> 
 * 
 *
 */
@Transactional(propagation=Propagation.REQUIRED)
@Service("RemoteCallManager/local")
public class RemoteCallManagerImpl implements 
		RemoteCallManagerLocal, RemoteCallManagerRemote 
{
	
	private static ExLogger logger = ExLogger.getExLogger(RemoteCallManagerImpl.class);
	
	private  static Long lock = new Long(1);
	
	/**
	 * Maximum number of staging calls in generateSipId; with a 10-second sleep after every
	 * failure, ten failures wait 100 seconds in total before giving up.
	 */
	private static final Integer NUM_OF_WS_CALL_TRIES = 10;

	/**
	 * Default constructor.
	 */
	public RemoteCallManagerImpl() {

	}

	
	/**
	 * Returns whatever GeneralParameterManager holds for the module and name; the empty initial
	 * value is always replaced by the manager's result.
	 */
	public String getParameterByModuleAndName(String module, String paramName) throws Exception {
		
		GeneralParameterManager genParamMng = 
			ServiceLocator
					.getInstance().lookUp(GeneralParameterManager.class);
		String paramValue = "";
		paramValue = genParamMng.getParameter(module, paramName);
		return paramValue;
	}
	
	/**
	 * Fires a REQUEST_SIP_ID event, then asks the staging service for a SIP id for this activity,
	 * user and producer, retrying on web-service failures.
	 */
	public Long generateSipId(HDpDepositActivity depositActivity)
	{
		StagingService stagingService = ServiceLocator.getInstance().lookUp(StagingService.class);
		
		try 
		{
			HashMap<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("PRODUCER_ID", String.valueOf(depositActivity.getProducerId()));
			
			HDpProducer producer = null;
			
			try
			{
				ProducerManager producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
				// If this lookup fails, the error is logged and producer stays null, so the event
				// is still sent but without the producer type, group and profile keys.
				producer = producerManager.getProducerWithoutDBSync(depositActivity.getProducerId());
			}
			catch (Throwable t)
			{
				logger.error(DescriptorConstants.DP_FailedToGetProducer, depositActivity.getProducerId(), t);
			}
			
			// The event goes out before the staging call, so it is sent even when every later
			// attempt fails.
			createAndFireEvent(EventFactory.REQUEST_SIP_ID, EventFactory.SubModule.DEPOSIT_SERVER.toString(), depositActivity.getId(), depositActivity.getMaterialFlowId(), depositActivity.getUserName(), producer, eventParams);
		}
		catch (Throwable t)
		{
			logger.error(DescriptorConstants.GN_UnableToFireEvent, EventFactory.REQUEST_SIP_ID, t);
		}
		
		Long sipId = null;
		int callTriesNum = NUM_OF_WS_CALL_TRIES;
		// retry the staging web service call, waiting 10 seconds between failed attempts
		while(callTriesNum > 0)
		{
			try
			{
				// Success breaks out while callTriesNum is still above zero, which is how the
				// check after the loop tells success from exhaustion; exceptions other than
				// WebServiceException propagate immediately without retry.
				sipId = stagingService.generateSipId(depositActivity.getId(), depositActivity.getUserName(), depositActivity.getProducerId());
				break;
			}
			catch (WebServiceException e)
			{
				logger.error("Failed Call To Staging WS generateSipId() - try number:" + (NUM_OF_WS_CALL_TRIES-callTriesNum), new String[0]);
				// An interrupt during the wait restores the thread's interrupt flag and aborts
				// with a RuntimeException instead of continuing to retry.
				try{Thread.sleep(10000);}
				catch (InterruptedException e1){Thread.currentThread().interrupt(); throw new RuntimeException("Interrupted while waiting to call Staging WS generateSipId()", e1);}
				callTriesNum--;
			}
		}
		
		// Zero is reachable only after NUM_OF_WS_CALL_TRIES consecutive WebServiceExceptions,
		// since the counter is decremented only in the catch.
		if(callTriesNum == 0)
		{
			throw new RuntimeException("Failed Call To Staging WS generateSipId() for" + NUM_OF_WS_CALL_TRIES + " times");
		}
		
		return sipId;
	}
	
	/**
	 * Creates the activity first, so a DepositException propagates before any event is fired. The
	 * CREATE_DEPOSIT_ACTIVITY event then uses the id returned by the manager, not the one on the
	 * passed object.
	 */
	public Long createDepositActivity(HDpDepositActivity depositActivity) throws DepositException
	{
		Long depositActivityId = null;
		
		DepositActivityManager depositActivityManager = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
		depositActivityId = depositActivityManager.createDepositActivity(depositActivity);
		
		try 
		{
			HashMap<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("PRODUCER_ID", String.valueOf(depositActivity.getProducerId()));
			
			HDpProducer producer = null;
			
			try
			{
				ProducerManager producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
				producer = producerManager.getProducerWithoutDBSync(depositActivity.getProducerId());
			}
			catch (Throwable t)
			{
				logger.error(DescriptorConstants.DP_FailedToGetProducer, depositActivity.getProducerId(), t);
			}
			
			createAndFireEvent(EventFactory.CREATE_DEPOSIT_ACTIVITY, EventFactory.SubModule.DEPOSIT_UI.toString(), depositActivityId, depositActivity.getMaterialFlowId(), depositActivity.getUserName(), producer, eventParams);
		}
		catch (Throwable t)
		{
			logger.error(DescriptorConstants.GN_UnableToFireEvent, EventFactory.CREATE_DEPOSIT_ACTIVITY, t);
		}
		
		return depositActivityId;
	}
	
	/**
	 * Straight delegation; unlike creation, no event is fired here.
	 */
	public void submitDepositJob(HDpDepositActivity depositActivity) throws DepositException
	{
		DepositActivityManager depositActivityManager = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
		depositActivityManager.submitDepositJob(depositActivity);
	}
	
	/**
	 * The manager's result or exception is passed through unchanged; the catch block only
	 * rethrows.
	 */
	public List<HDpDepositContent> getInvalidDepositContentsOfActivity(
			HDpDepositActivity depositActivity, HDpDepositContent.DcStatus status)
			throws DepositException
	{
		DepositContentManager depositContentManager = ServiceLocator.getInstance().lookUp(DepositContentManager.class);
		List<HDpDepositContent> toReturn = null;
		try
		{
			toReturn = depositContentManager.getInvalidDepositContentsOfActivity(depositActivity, status);
		}
		catch(Exception e)
		{
			throw e;
		}
		
		return toReturn;
		
	}
	
	
	/**
	 * Adds entries to the caller's map, so the map passed in is changed. For activity 42 and flow
	 * 7 it adds DEPOSIT_ACTIVITY_ID "42" and MATERIAL_FLOW_ID "7", and a null id becomes the text
	 * "null". Producer keys are added only when a producer was loaded. Any Throwable while
	 * building or sending is logged with the event type, module and sub-module and not rethrown.
	 */
	private void createAndFireEvent(EventMD eventType, String subModule, Long depositActivityId, Long materialFlowId, String userName, HDpProducer producer, HashMap<String, String> paramMap)
	{
		try
		{
			paramMap.put("DEPOSIT_ACTIVITY_ID", String.valueOf(depositActivityId));
			paramMap.put("MATERIAL_FLOW_ID", String.valueOf(materialFlowId));
			if (producer != null)
			{
				paramMap.put("PRODUCER_TYPE", producer.getType().name());
				paramMap.put("PRODUCER_GROUP", producer.getProducerGroup());
				paramMap.put("PRODUCER_PROFILE", String.valueOf(producer.getProducerProfile().getId()));
			}
			
			HFrEvent event = EventFactory.getInstance().createEvent(eventType, null, paramMap);
			event.setUserName(userName);
			EventMsgClient.sendEvent(event);
		}
		catch (Throwable t)
		{
			logger.error(DescriptorConstants.GN_UnableToFireEvent, eventType, eventType.module, subModule, t);
		}
	}

}
