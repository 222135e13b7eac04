// Stand-in for the staging server (StagingService) and its SIP loader.
package com.meltevio.stubs.staging;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.model.resourcemanager.QueueWorkersConfiguration;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.queue.ExecutableJob;
import com.meltevio.core.infra.svc.api.queue.QueueConstants;
import com.meltevio.core.infra.svc.api.queue.WorkQueueFactory;
import com.meltevio.core.infra.svc.impl.initializator.DepositAppInitializator;
import com.meltevio.core.infra.svc.impl.resourcemanagement.JobReceiver;
import com.meltevio.core.infra.svc.impl.resourcemanagement.PausableWorkers;
import com.meltevio.dps.sip.message.xmlbeans.SipMessageDocument;
import com.meltevio.dps.sip.message.xmlbeans.SipStatus;
import com.meltevio.dps.sip.message.xmlbeans.Units;
import com.meltevio.dps.sip.message.xmlbeans.impl.SipMessageDocumentImpl;
import com.meltevio.dps.staging.StagingService;
import com.meltevio.repository.persistence.HsEmailData;
import com.meltevio.repository.persistence.sip.HsProcConfig;
import com.meltevio.repository.persistence.sip.HsSipRegistry;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stands in for the staging server (StagingService) and its SIP loader. SIP ids come from the
 * sequence sip_id_seq, each with its row in sip_registry; processing configurations are the
 * HsProcConfig rows, the most specific that fits winning; e-mail data are the HsEmailData rows.
 * As the listener of SIP_LOADING_WORK_QUEUE, with workers of its own, it loads each SIP at once:
 * the registry row becomes FINISHED at stage "Finished", the deposit's locks are released, and an
 * approved SIP-level message goes on SIP_MESSAGE_WORK_QUEUE when the transaction commits.
 */
@Transactional(propagation = Propagation.REQUIRED)
@Service("StagingService/local")
public class StagingServiceStub implements StagingService, ExecutableJob<HashMap<String, String>>, DepositAppInitializator {

	private static final ExLogger log = ExLogger.getExLogger(StagingServiceStub.class);

	private static final String SIP_LOADING_WORK_QUEUE = "SIP_LOADING_WORK_QUEUE";

	@PersistenceContext
	private EntityManager em;

	/**
	 * Listens to SIP_LOADING_WORK_QUEUE (through this bean's transactional proxy) and starts the
	 * queue's workers as its QueueWorkersConfiguration row sizes them.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void start() {
		WorkQueueFactory.getWorkQueueFactory(HashMap.class).<HashMap<String, String>>getWorkQueue(SIP_LOADING_WORK_QUEUE)
				.addListener((ExecutableJob<HashMap<String, String>>) ServiceLocator.getInstance().lookUp(StagingService.class));
		QueueWorkersConfiguration c = em.createQuery("select c from QueueWorkersConfiguration c where c.queueName = :queueName",
				QueueWorkersConfiguration.class).setParameter("queueName", SIP_LOADING_WORK_QUEUE).getSingleResult();
		new PausableWorkers(JobReceiver.class, SIP_LOADING_WORK_QUEUE, c.getWaitingTimeOut(), c.getCorePoolSize(), c.getMaximumPoolSize(),
				c.getKeepAliveTime(), QueueConstants.messageType.QUEUE).start();
	}

	public Long generateSipId(Long depositActivityId, String userName, Long producerId) {
		HsSipRegistry registry = new HsSipRegistry();
		registry.setDepositId(depositActivityId);
		registry.setProducerAgent(userName);
		registry.setProducer(producerId == null ? null : producerId.toString());
		registry.setStatusDate(Calendar.getInstance());
		em.persist(registry);
		return registry.getId();
	}

	/**
	 * Of the configurations whose material flow, material type and producer are each null or equal
	 * to the given one, the one that names the material flow, then the producer, then the material
	 * type; null when none fits.
	 */
	public HsProcConfig getSipProcConf(Long materialFlowId, String materialType, Long producerId) {
		List<HsProcConfig> configs = em.createQuery("select c from HsProcConfig c"
				+ " where (c.materialFlowId is null or c.materialFlowId = :materialFlowId)"
				+ " and (c.materialType is null or c.materialType = :materialType)"
				+ " and (c.producerId is null or c.producerId = :producerId)"
				+ " order by c.materialFlowId nulls last, c.producerId nulls last, c.materialType nulls last, c.id", HsProcConfig.class)
				.setParameter("materialFlowId", materialFlowId).setParameter("materialType", materialType)
				.setParameter("producerId", producerId).setMaxResults(1).getResultList();
		return configs.isEmpty() ? null : configs.get(0);
	}

	/**
	 * The configuration of the material flow, material type and producer the SIP's registry row
	 * holds (set when the SIP is loaded).
	 */
	public HsProcConfig getSipProcConf(Long sipId) {
		List<Object[]> rows = em.createQuery("select r.materialFlowId, r.materialType, r.producer from HsSipRegistry r where r.id = :sipId",
				Object[].class).setParameter("sipId", sipId).getResultList();
		Object[] row = rows.isEmpty() ? new Object[3] : rows.get(0);
		return getSipProcConf((Long) row[0], (String) row[1], row[2] == null ? null : Long.valueOf((String) row[2]));
	}

	/**
	 * Marks the SIP DECLINED, so that the loader skips it.
	 */
	public void declineSipFromJobsQueue(Long sipId) {
		HsSipRegistry registry = em.find(HsSipRegistry.class, sipId);
		registry.setStatus(HsSipRegistry.SipStatus.DECLINED);
		registry.setStatusDate(Calendar.getInstance());
	}

	public HsSipRegistry getSipRegistry(Long sipId) {
		return em.find(HsSipRegistry.class, sipId);
	}

	public void updateSipRegistry(HsSipRegistry sipRegistry) {
		em.merge(sipRegistry);
	}

	/**
	 * The IEs the repository made from the SIP: {@code <Repository-Info><IE><pid>..</pid><label>..</label></IE>..</Repository-Info>}.
	 */
	@SuppressWarnings("unchecked")
	public String getRepositoryEmailContentXML(Long sipId) {
		List<Object[]> ies = em.createNativeQuery("select pid, label from hdecontrol where objecttype = 'INTELLECTUAL_ENTITY' and ingestid = ?1 order by pid")
				.setParameter(1, sipId.toString()).getResultList();
		if (ies.isEmpty()) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<Repository-Info>");
		for (Object[] ie : ies) {
			xml.append("<IE><pid>").append(StringEscapeUtils.escapeXml((String) ie[0])).append("</pid><label>")
					.append(StringEscapeUtils.escapeXml((String) ie[1])).append("</label></IE>");
		}
		return xml.append("</Repository-Info>").toString();
	}

	public HsEmailData getEmailDataBySipId(Long sipId) {
		List<HsEmailData> data = em.createQuery("select e from HsEmailData e where e.sipId = :sipId order by e.id", HsEmailData.class)
				.setParameter("sipId", sipId).setMaxResults(1).getResultList();
		return data.isEmpty() ? null : data.get(0);
	}

	public void deleteEmailDataBySipId(Long sipId) {
		em.createQuery("delete from HsEmailData e where e.sipId = :sipId").setParameter("sipId", sipId).executeUpdate();
	}

	/**
	 * Loads the SIP whose params.xml values (sipId, depositId, materialFlow, materialType,
	 * producerId...) are given, unless it was declined.
	 */
	public void execute(HashMap<String, String> params) throws Exception {
		Long sipId = Long.valueOf(params.get("sipId"));
		HsSipRegistry registry = em.find(HsSipRegistry.class, sipId);
		if (registry.getStatus() == HsSipRegistry.SipStatus.DECLINED) {
			log.info("SIP " + sipId + " was declined: not loaded");
			return;
		}
		registry.setMaterialFlowId(Long.valueOf(params.get("materialFlow")));
		registry.setMaterialType(params.get("materialType"));
		registry.setProducer(params.get("producerId"));
		registry.setStatus(HsSipRegistry.SipStatus.FINISHED);
		registry.setStage("Finished");
		registry.setStatusDate(Calendar.getInstance());
		// the parent IEs the deposit locked (RelationshipUtil) are free once its SIP is in
		em.createQuery("delete from HFrLockedEntity l where l.lockingAgentId = :agent")
				.setParameter("agent", "Deposit " + params.get("depositId")).executeUpdate();

		SipMessageDocument message = SipMessageDocument.Factory.newInstance();
		SipMessageDocument.SipMessage sipMessage = message.addNewSipMessage();
		sipMessage.setIsError(false);
		sipMessage.setSipId(sipId);
		sipMessage.setUnits(Units.SIP);
		sipMessage.setSipStatus(SipStatus.APPROVED);
		WorkQueueFactory.getWorkQueueFactory(SipMessageDocumentImpl.class).<SipMessageDocumentImpl>getWorkQueue("SIP_MESSAGE_WORK_QUEUE")
				.enqueue((SipMessageDocumentImpl) message, "sipID", sipId.toString(),
						QueueConstants.getPriorityLevel(getSipProcConf(sipId).getPriority()), QueueConstants.messageType.QUEUE);
		log.info("SIP " + sipId + " loaded and approved");
	}
}
