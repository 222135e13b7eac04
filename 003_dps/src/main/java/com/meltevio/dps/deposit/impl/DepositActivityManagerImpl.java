/*
 * Manages deposit activity records and the side effects around them, on top of two DAOs and
 * services fetched through the ServiceLocator. Creating an activity saves it, then makes its
 * deposit and SIP directories under a configured deposit area, then fires a creation event. Status
 * changes, aborts and reads delegate to the activity DAO. Database failures are mostly routed
 * through handleDatabaseException, which marks the current transaction rollback-only and rethrows.
 * Event sending and producer lookup are best-effort: their failures are logged and never reach the
 * caller.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.config.EventMD;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.core.infra.common.util.ResourceBundleUtil;
import com.meltevio.core.infra.model.HFrEvent;
import com.meltevio.core.infra.model.rules.HFrRuleParam;
import com.meltevio.core.infra.svc.api.CodeTablesResourceBundle;
import com.meltevio.core.infra.svc.api.common.msgQueue.EventMsgClient;
import com.meltevio.core.infra.svc.api.config.EventFactory;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.queue.QueueConstants;
import com.meltevio.core.infra.svc.api.queue.WorkQueue;
import com.meltevio.core.infra.svc.api.queue.WorkQueueFactory;
import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.digitool.repository.ifc.SipProcConfManager;
import com.meltevio.digitool.repository.sets.xmlbeans.FieldSet;
import com.meltevio.digitool.rules.enums.SIP_ROUTING_RULE_OUT;
import com.meltevio.dps.backoffice.model.HDpProducer;
import com.meltevio.dps.backoffice.svc.api.ProducerManager;
import com.meltevio.dps.dao.DepositActivityDao;
import com.meltevio.dps.dao.DepositContentDao;
import com.meltevio.dps.deposit.api.DepositActivityManager;
import com.meltevio.dps.deposit.api.DepositActivityManagerLocal;
import com.meltevio.dps.deposit.api.DepositActivityManagerRemote;
import com.meltevio.dps.deposit.api.RemoteCallManager;
import com.meltevio.dps.deposit.model.DepositActivityFilters;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;
import com.meltevio.dps.staging.StagingService;
import com.meltevio.repository.persistence.sip.HsProcConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Class-level REQUIRED propagation means every public method joins the caller's transaction or
 * starts one. That is also what lets handleDatabaseException find a current transaction status to
 * mark.
 */
@Transactional(propagation = Propagation.REQUIRED)
@Service(value = "DepositActivityManager/local")
public class DepositActivityManagerImpl implements
        DepositActivityManagerLocal, DepositActivityManagerRemote {

    @Autowired
    DepositActivityDao depositActivityDao;

    @Autowired
    DepositContentDao depositContentDao;

    protected static ExLogger logger = ExLogger
            .getExLogger(DepositActivityManagerImpl.class);

    /**
     * Parameter name looked up under module "deposit" to find the file-system root that new
     * deposit and SIP directories are created under.
     */
    private String LOGIC_DEPOSIT_AREA = "logic_deposit_area";

    /**
     * Handle db exceptions when update, create or delete deposits
     *
     * @param e
     * @throws DepositException
     */
    protected void handleDatabaseException(Exception e)
            throws DepositException {
        // Always ends by throwing, so a caller's code after this call never runs on failure.
        // Callers' pre-initialised return values are only returned on success.
        logger.error(DescriptorConstants.GN_Exception, e.getMessage(), e.getCause(), e);
        // TransactionAspectSupport.currentTransactionStatus() needs an active Spring-managed
        // transaction, which the class-level @Transactional supplies for calls coming through the
        // bean. Marking rollback-only undoes the work even if a caller catches the
        // DepositException.
        TransactionAspectSupport.currentTransactionStatus()
                .setRollbackOnly();
        throw new DepositException(DescriptorConstants.GN_Exception, e.getMessage(), e.getCause(), e);
    }

    /**
     * Create a new Deposit Activity.
     *
     * @param act
     * @return
     */
    public Long createDepositActivity(HDpDepositActivity act) throws DepositException {
        Long ret = null;
        try {
            // An id supplied by the caller is kept; only a missing id is drawn from the DAO's
            // generateNextAppId.
            if (act.getId() == null) {
                long depositActivityId = depositActivityDao.generateNextAppId();
                act.setId(depositActivityId);
            }
            // One Date instance is used so creation, update and status timestamps are identical.
            // The status date is set only when a status is present.
            Date now = new Date();
            act.setCreationDate(now);
            act.setUpdateDate(now);
            if (act.getStatus() != null) {
                act.setStatusDate(now);
            }
            ret = depositActivityDao.save(act).getId();
            // Directory creation happens after save and inside the same try. A failure here goes
            // through handleDatabaseException and rolls the saved row back, so no activity is kept
            // without its directories.
            RemoteCallManager remoteCallManager = ServiceLocator
                    .getInstance().lookUp(RemoteCallManager.class);
            String depositArea = remoteCallManager
                    .getParameterByModuleAndName("deposit",
                            LOGIC_DEPOSIT_AREA);
            FSDepositAreaUtil depositAreaUtil = new FSDepositAreaUtil(
                    depositArea);
            depositAreaUtil.addDepositDir(ret);
            depositAreaUtil.addSipDir(ret);
        } catch (Exception e) {
            handleDatabaseException(e);
        }
        // Reached only when the first block succeeded, because handleDatabaseException always
        // throws. Everything in this block is best-effort: any Throwable is logged and ret is
        // still returned.
        try {
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("PRODUCER_ID", String.valueOf(act.getProducerId()));
            HDpProducer producer = null;
            // The producer only adds extra event parameters. If lookup fails, producer stays null
            // and the event is sent without PRODUCER_* entries.
            try {
                ProducerManager producerManager = ServiceLocator.getInstance().lookUp(ProducerManager.class);
                producer = producerManager.getProducerWithoutDBSync(act.getProducerId());
            } catch (Throwable t) { //Unable to get producer
                logger.error(DescriptorConstants.DP_FailedToGetProducer, act.getProducerId(), t);
            }

            // The new activity id goes in the depositActivityId slot. eventParams already holds
            // PRODUCER_ID and is filled further inside the helper.
            createAndFireEvent(EventFactory.CREATE_DEPOSIT_ACTIVITY, ret, act.getMaterialFlowId(), act.getUserName(), producer, eventParams);
        }
        catch (Throwable t) {
            logger.error(DescriptorConstants.GN_UnableToFireEvent, EventFactory.CREATE_DEPOSIT_ACTIVITY, t);
        }
        return ret;
    }

    /**
     * Change the status of an existing Deposit Activity.
     *
     * @param actId  - Deposit Activity ID, status current timestamp is updated
     *               with given status.
     * @param status
     */
    public void updateDepositActivityStatus(Long actId, HDpDepositActivity.Status status) throws DepositException {
        try {
            depositActivityDao.updateStatus(actId, status);
        } catch (Exception e) {
            handleDatabaseException(e);
        }
    }


    /**
     * Unlike the sibling update methods, this logs and rethrows directly without calling
     * setRollbackOnly on the transaction.
     */
    public void updateDepositActivityStatusWithSipId(Long sipId, HDpDepositActivity.Status status) throws DepositException {
        try {
            depositActivityDao.updateStatusBySipID(sipId, status);
        } catch (Exception e) {
            logger.error(DescriptorConstants.GN_Exception, e.getMessage(), e.getCause(), e);
            throw new DepositException(DescriptorConstants.GN_Exception, e.getMessage(), e.getCause(), e);
        }
    }

    /**
     * Change the status of an existing Deposit Activity and update the reason
     * for the new status.
     *
     * @param actId  - Deposit Activity ID, status current timestamp is updated
     *               with given status.
     * @param status
     */
    public void updateDepositActivityStatusAndReason(Long actId, HDpDepositActivity.Status status,
                                                     String reason) throws DepositException {
        // Delegates to the DAO's three-argument updateStatusAndReason. The overload below passes
        // ignoreFoundExtraFilesInZIP as a fourth argument.
        try {
            depositActivityDao.updateStatusAndReason(actId, status, reason);
        } catch (Exception e) {
            handleDatabaseException(e);
        }
    }

    /**
     * Change the status of an existing Deposit Activity and update the reason
     * for the new status.
     *
     * @param actId  - Deposit Activity ID, status current timestamp is updated
     *               with given status.
     * @param status
     */
    public void updateDepositActivityStatusAndReason(Long actId, HDpDepositActivity.Status status,
                                                     String reason, Boolean ignoreFoundExtraFilesInZIP) throws DepositException {
        try {
            depositActivityDao.updateStatusAndReason(actId, status, reason, ignoreFoundExtraFilesInZIP);
        } catch (Exception e) {
            handleDatabaseException(e);
        }
    }

    /**
     * Saves the whole entity, assigning an id first if it has none. Only updateDate is refreshed;
     * creation and status dates are left as the caller set them. Returns true on success, and
     * failures throw rather than returning false.
     */
    public boolean updateDepositActivity(HDpDepositActivity depositActivity) throws DepositException {
        boolean ret = false;
        try {
            if (depositActivity.getId() == null) {
                long depositActivityId = depositActivityDao.generateNextAppId();
                depositActivity.setId(depositActivityId);
            }
            HDpDepositActivity.Status status = depositActivity.getStatus();
            if (status != null && status == HDpDepositActivity.Status.APPROVED) {
            }
            depositActivity.setUpdateDate(new Date());
            depositActivityDao.save(depositActivity);
            ret = true;
        } catch (Exception e) {
            handleDatabaseException(e);
        }
        return ret;
    }

    /**
     * The queue and both services are obtained before the try, so a failed lookup propagates as-is
     * rather than wrapped in DepositException.
     */
    public void submitDepositJob(HDpDepositActivity depositActivity) throws DepositException {

        WorkQueueFactory workQueueFactory = WorkQueueFactory
                .getWorkQueueFactory(HDpDepositActivity.class);
        WorkQueue<HDpDepositActivity> workQueue = workQueueFactory
                .getWorkQueue("DEPOSIT_WORK_QUEUE");
        StagingService stagingService = ServiceLocator
                .getInstance().lookUp(StagingService.class);
        SipProcConfManager sipProcConfManager = ServiceLocator
                .getInstance().lookUp(SipProcConfManager.class);
        try {
            // A null SIP id fails here and is caught below, surfacing as a DepositException.
            String sipId = depositActivity.getSipId().toString();
            // The processing configuration is chosen by material flow, material type and producer.
            // Its priority is mapped through QueueConstants.getPriorityLevel into the queue
            // priority of the enqueued job.
            HsProcConfig procConfig = stagingService.getSipProcConf(
                    depositActivity.getMaterialFlowId(),
                    depositActivity.getMaterialType(),
                    depositActivity.getProducerId());
            // The activity is enqueued with property "sipID" set to the SIP id text. The enqueue
            // step does not mark the transaction rollback-only when it fails.
            workQueue.enqueue(depositActivity, "sipID", sipId,
                    QueueConstants.getPriorityLevel(procConfig.getPriority()),
                    QueueConstants.messageType.QUEUE);
        } catch (Exception e) {
            logger.error(e.getMessage(), new String[0]);
            throw new DepositException(DescriptorConstants.GN_Exception, e.getMessage(), e.getCause(), e);
        }
    }

    /**
     * Linear scan of the rule output parameters. Returns the value of the first entry whose key
     * equals outParam.toString(), or null when none matches or the list is empty.
     */
    private String extractParam(List<HFrRuleParam> lst,
                                SIP_ROUTING_RULE_OUT outParam) {
        for (HFrRuleParam frRuleParam : lst) {
            if (outParam.toString().equals(frRuleParam.getKey())) {
                // the parameter name we looking for
                return frRuleParam.getValue();
            }
        }
        return null;
    }

    /**
     * Delete a deposit activity by id.
     *
     * @param actId
     */
    public void deleteDepositById(Long actId) throws DepositException {
        try {
            depositActivityDao.deleteById(actId);
        } catch (Exception e) {
            handleDatabaseException(e);
        }
    }

    /**
     * Get a deposit activity by id.
     *
     * @param hid
     */
    public HDpDepositActivity getDepositActivityById(Long hid) throws DepositException {
        // Plain read without requesting a lock; same as calling the two-argument form with
        // forUpdate false.
        return getDepositActivityById(hid, false);
    }

    /**
     * Get a deposit activity by id.
     *
     * @param hid
     */
    public HDpDepositActivity getDepositActivityById(Long hid, boolean forUpdate) throws DepositException {
        HDpDepositActivity ret = null;
        try {
            // forUpdate is passed through to the DAO's findById. abortActivity and
            // updatePreProcessToInProcess pass true before changing status.
            ret = depositActivityDao.findById(hid, forUpdate);
            if (ret != null) {
                // Forces the lazily mapped content list to load while the session is open, so
                // callers can walk it after the transaction ends.
                Hibernate.initialize(ret.getDepositContentList());
            }
        } catch (Exception e) {
            handleDatabaseException(e);
        }

        return ret;
    }

    @Override
    public boolean abortActivity(Long actId, Locale locale) throws DepositException {
        // Loaded with forUpdate true before checking status, so the status test and the change
        // below work on the same fetched row.
        HDpDepositActivity act = getDepositActivityById(actId, true);
        // Only an activity still in PREPROCESS can be aborted; any other status returns false with
        // nothing changed.
        if ((act.getStatus()).equals(HDpDepositActivity.Status.PREPROCESS)) {
            logger.info("Aborting SIP " + act.getSipId());

            StagingService stagingService = ServiceLocator
                    .getInstance().lookUp(StagingService.class);
            // The SIP is declined in the staging jobs queue before the activity is marked ERROR.
            // The error count goes up by one, for example 2 becomes 3.
            stagingService.declineSipFromJobsQueue(act.getSipId());
            act.setStatus(HDpDepositActivity.Status.ERROR);
            int errored = act.getCountErrored();
            act.setCountErrored(errored + 1);
            act.setSipReason("SIP was aborted");
            act.setStatusDate(new Date());
            updateDepositActivity(act);
            // Event failures are swallowed inside the helper, so a successful abort still returns
            // true when the event cannot be sent.
            createAndFireEvent(EventFactory.ABORT_SIP, act.getSipId(), act.getId(), act.getUserName(), locale);
            return true;
        }
        return false;
    }

    /**
     * Builds the ABORT_SIP-style event: SIP and activity ids as text (String.valueOf turns a null
     * Long into "null"), a localised message from key ui.human_stage.sip_aborted, and the user
     * name. Severity is set to ERROR.
     */
    private void createAndFireEvent(EventMD eventType, Long sipId, Long actId, String userName, Locale locale) {
        try{
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("SIP_ID", String.valueOf(sipId));
            paramMap.put("DEPOSIT_ACTIVITY_ID", String.valueOf(actId));
            ResourceBundle resourceBundle = CodeTablesResourceBundle.getDefaultBundle(locale);
            String ErrorMessage = ResourceBundleUtil.getString(resourceBundle, "ui.human_stage.sip_aborted",false);
            paramMap.put("ErrorMessage", ErrorMessage);
            paramMap.put("USER_NAME", userName);
            HFrEvent event = EventFactory.getInstance().createEvent(eventType, null, paramMap);
            event.setEventSeverity(HFrEvent.Severity.ERROR);
            event.setUserName(userName);
            EventMsgClient.sendEvent(event);
        }
        catch (Throwable t){
            // Any Throwable, including a missing bundle key or a send failure, is logged here and
            // not rethrown.
            logger.error(DescriptorConstants.GN_UnableToFireEvent, eventType, eventType.module, eventType.subModule, t);
        }

    }

    /**
     * Get all deleted Deposit Activities. Return list of HDpDepositActivity
     */
    public List<HDpDepositActivity> getDeletedDepositActivities() {
        // Direct delegation with no exception wrapping; DAO exceptions reach the caller unchanged
        // and do not pass through handleDatabaseException.
        return depositActivityDao.getDeletedDepositActivities();
    }

    /**
     * Get Deposit Activities older than X days. Return list of
     * HDpDepositActivity
     */
    public List<HDpDepositActivity> getOldDepositActivities(long olderThanDays) {

        // olderThanDays is handed to the DAO as-is; the age cut-off is computed there.
        return depositActivityDao.getOldDepositActivities(olderThanDays);
    }


    /**
     * Get count of deposits by status
     *
     * @param daf
     * @return
     * @throws DepositException
     */
    public List<Object[]> getDepositUserStatusCount(DepositActivityFilters daf) throws DepositException {
        // Each Object[] row is returned exactly as the DAO built it. A null result only comes from
        // the DAO itself, since failures throw.
        List<Object[]> ret = null;
        try {
            ret = depositActivityDao.getDepositUserStatusCount(daf);
        } catch (Exception e) {
            handleDatabaseException(e);
        }
        return ret;
    }

    /**
     * Get list of deposit activities that comply with the filter passed
     *
     * @param daf
     * @return list of HDpDepositActivity
     * @throws DepositException
     */
    public List<HDpDepositActivity> getDepositActivities(
            DepositActivityFilters daf) throws DepositException {
        List<HDpDepositActivity> ret = null;
        try {
            ret = depositActivityDao.getDepositActivitiesByExample(daf);
        } catch (Exception e) {
            handleDatabaseException(e);
        }
        return ret;
    }


    @Override
    public int getCountDepositActivitiesForTA(DepositActivityFilters daf, FieldSet fieldSet, String searchCriteria, String owner) throws Exception {
        // Note the argument order: this count passes (searchCriteria, owner), while
        // getDepositActivitiesForTA below takes and passes (owner, searchCriteria). Keep callers
        // aligned with each signature.
        return depositActivityDao.getCountDepositActivitiesForTA(daf, fieldSet, searchCriteria, owner);
    }

    @Override
    public List<HDpDepositActivity> getDepositActivitiesForTA(DepositActivityFilters daf, FieldSet fieldSet, String owner, String searchCriteria) throws DepositException {
        List<HDpDepositActivity> ret = null;
        try {
            // Same DAO query family as the count above, with failures wrapped through
            // handleDatabaseException, whereas the count method throws raw exceptions.
            ret = depositActivityDao.getDepositActivitiesForTA(daf, fieldSet, owner, searchCriteria);
        } catch (Exception e) {
            handleDatabaseException(e);
        }
        return ret;
    }

    /**
     * Get the size of list of deposit activities that comply with the filter passed
     *
     * @param daf
     * @return list count
     * @throws DepositException
     */
    public int countDepositActivities(DepositActivityFilters daf) throws DepositException {
        int count = 0;
        try {
            // Returns 0 only when the DAO reports 0; errors throw instead of falling through with
            // the initial value.
            count = depositActivityDao.countDepositActivitiesByExample(daf);
        } catch (Exception e) {
            handleDatabaseException(e);
        }
        return count;
    }

    /**
     * Get the total active disk usage for each owner and producer
     *
     * @param userId
     * @param producerId
     * @return sum of content sizes from all active deposit activities
     * of a producer and specific owner
     * @throws DepositException
     */
    public Double getTotalActiveDiskUsage(long userId, long producerId) throws DepositException {
        // Inline copy of handleDatabaseException's steps: log, mark rollback-only, throw
        // DepositException.
        try {
            return depositActivityDao.getTotalActiveDiskUsage(userId, producerId);
        } catch (Exception e) {
            logger.error(DescriptorConstants.GN_Exception, e.getMessage(), e.getCause(), e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            throw new DepositException(DescriptorConstants.GN_Exception, e.getMessage(), e.getCause(), e);
        }
    }


    /**
     * Get total active deposits for given user
     *
     * @param userId
     * @return count of active deposits
     * @throws DepositException
     */
    public int getTotalActiveDeposits(String userId) throws DepositException {
        try {
            // Takes the user id as a String, unlike getTotalActiveDiskUsage and
            // getNumberOfActiveDepositsByUser, which take numeric ids.
            return depositActivityDao.getTotalActiveDeposits(userId);
        } catch (Exception e) {
            logger.error(DescriptorConstants.GN_Exception, e.getMessage(), e.getCause(), e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            throw new DepositException(DescriptorConstants.GN_Exception, e.getMessage(), e.getCause(), e);
        }
    }

    /**
     * Adds entries to the caller's paramMap in place, so the caller's map holds them afterwards.
     * Unlike the abort helper, no severity is set here.
     */
    private void createAndFireEvent(EventMD eventType, Long depositActivityId, Long materialFlowId, String userName, HDpProducer producer, HashMap<String, String> paramMap) {
        String module = null;
        String subModule = null;

        try {
            // module and subModule are used only in the failure log message below; they are not
            // put into the event.
            module = EventFactory.Module.DEPOSIT.toString();
            subModule = EventFactory.SubModule.DEPOSIT_UI.toString();

            paramMap.put("DEPOSIT_ACTIVITY_ID", String.valueOf(depositActivityId));
            paramMap.put("MATERIAL_FLOW_ID", String.valueOf(materialFlowId));

            // Producer details are added only when the producer was resolved.
            // producer.getProducerProfile() must be non-null here, or the Throwable handler logs
            // and the event is dropped.
            if (producer != null) { //relevant data exists
                paramMap.put("PRODUCER_TYPE", producer.getType().name());
                paramMap.put("PRODUCER_GROUP", producer.getProducerGroup());
                paramMap.put("PRODUCER_PROFILE", String.valueOf(producer.getProducerProfile().getId()));
            }

            EventFactory eventFactory = EventFactory.getInstance();
            HFrEvent event = eventFactory.createEvent(eventType, null,
                    paramMap);
            event.setUserName(userName);
            EventMsgClient.sendEvent(event);
        } catch (Throwable t) {
            logger.error(DescriptorConstants.GN_UnableToFireEvent, eventType,
                    module, subModule, t);
        }
    }


    /**
     * Remove a deposit content from activity
     *
     * @param depositContentId
     * @return
     * @throws DepositException
     */
    @Override
    public HDpDepositActivity removeDepositContent(Long depositContentId) throws Exception {
        // A null id is rejected up front with DP_InvalidDepositContentId. A non-null id that finds
        // nothing is still passed on to the DAO.
        if (depositContentId == null) {
            throw new DepositException(DescriptorConstants.DP_InvalidDepositContentId, "null");
        }
        HDpDepositContent depositContent = depositContentDao.findById(depositContentId);
        return depositActivityDao.removeDepositContent(depositContent);
    }

    @Override
    public HDpDepositActivity removeDepositContent(Long depositContentId, boolean reorder) throws Exception {
        if (depositContentId == null) {
            throw new DepositException(DescriptorConstants.DP_InvalidDepositContentId, "null");
        }
        HDpDepositContent depositContent = depositContentDao.findById(depositContentId);
        // Same as the one-argument form, but passes reorder through to the DAO's
        // removeDepositContent.
        return depositActivityDao.removeDepositContent(depositContent, reorder);
    }

    @Override
    public List<HDpDepositActivity> searchDepositActivities(
            DepositActivityFilters daf, String searchText,
            String searchCriteria, List<String> codeList) throws Exception {
        // No wrapping or rollback marking; exceptions from the search propagate as declared.
        return depositActivityDao.searchDepositActivities(daf, searchText, searchCriteria, codeList);
    }

    @Override
    public List<HDpDepositActivity> getActiveDepositsByProducer(Long producerId) {
        return depositActivityDao.getActiveDepositsByProducer(producerId);
    }

    @Override
    public int getNumberOfActiveDepositsByUser(Long userId) {
        return depositActivityDao.getNumberOfActiveDepositsByUser(userId);
    }

    @Override
    public boolean checkActiveDepositsByUsersIndProducer(Long userId) throws Exception {
        return depositActivityDao.checkActiveDepositsByUsersIndProducer(userId);
    }

    @Override
    public List<KeyValuePair<String, String>> getIesForSip(String sipId) throws Exception {
        return depositActivityDao.getIesForSip(sipId);
    }

    @Override
    public boolean isMdExist(String mid) throws Exception {
        return depositActivityDao.isMdExist(mid);
    }

    // For each index, optimize it
    @Override
    public void optimizeIndexes() throws Exception {
        // The DAO returns the index names for the "dep" area. Each is then optimized one at a
        // time, and a null list means nothing is done.
        List<String> indexes = depositActivityDao.optimizeIndexes("dep");
        if (indexes != null) {
            for (String indexName : indexes) {
                depositActivityDao.optimizeIndex(indexName, "dep");
            }
        }
    }

    /**
     * Get a deposit activity by sip id.
     *
     * @param sipId
     */
    public HDpDepositActivity getDepositActivityBySipId(Long sipId) throws DepositException {
        HDpDepositActivity ret = null;
        try {
            // Two steps: resolve the activity id from the SIP id, then load it without a lock
            // flag.
            Long depId = depositActivityDao.getDepositIdBySipId(sipId);
            ret = depositActivityDao.findById(depId);
            if (ret != null) {
                Hibernate.initialize(ret.getDepositContentList());
            }
        } catch (Exception e) {
            handleDatabaseException(e);
        }

        return ret;
    }

    /**
     * Get a deposit activity by sip id.
     *
     * @param sipId
     */
    public HDpDepositActivity getDepositActivityBySipId(Long sipId, boolean forUpdate) throws DepositException {
        HDpDepositActivity ret = null;
        try {
            Long depId = depositActivityDao.getDepositIdBySipId(sipId);
            // Fetches the deposit activity manager through the ServiceLocator instead of calling
            // this instance's method directly, so the load goes through whatever bean the locator
            // returns, with forUpdate applied there.
            DepositActivityManager depositActivityManager = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
            ret = depositActivityManager.getDepositActivityById(depId, forUpdate);
            if (ret != null) {
                Hibernate.initialize(ret.getDepositContentList());
            }
        } catch (Exception e) {
            handleDatabaseException(e);
        }
        return ret;
    }

    /**
     * REQUIRES_NEW suspends any caller transaction and commits on its own, so the move to
     * INPROCESS stays committed even if the caller later rolls back.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    @Override
    public boolean updatePreProcessToInProcess(Long depositId) throws DepositException {
        // Locks the row via forUpdate before the check, so concurrent callers see each other's
        // transition in order.
        HDpDepositActivity depositActivity = getDepositActivityById(depositId, true);
        // Worked cases: PREPROCESS becomes INPROCESS and returns true. Already INPROCESS returns
        // true with no write, so repeating the call is harmless. Any other status returns false.
        if (depositActivity.getStatus().equals(HDpDepositActivity.Status.PREPROCESS)) {
            depositActivity.setStatus(HDpDepositActivity.Status.INPROCESS);
            depositActivity.setStatusDate(new Date());
            updateDepositActivity(depositActivity);
            return true;
        } else if (depositActivity.getStatus().equals(HDpDepositActivity.Status.INPROCESS)) {
            return true;
        }
        else
            return false;

    }

    @Override
   public String getcolumnBySipId(String sipId, String column){
        // Passes both the SIP id and the requested column name straight to the DAO and returns its
        // String result unchanged.
        return (depositActivityDao.getcolumnBySipId(sipId, column));
    }
}
