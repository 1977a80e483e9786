/*
 * Synchronises the local subscription table with the list the server returns for the licence code.
 * runTask fetches that list, adds derived entries, collapses duplicates by type, then inserts or
 * updates each entry through SubscriptionDao, handing IDT_ entries to updateAbonnement for
 * credential handling. Local rows whose type is no longer downloaded are deleted, and the DAO
 * cache is cleared last so readers see the new state.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.bourse.LicenseCheck;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commun.b.ThreadService;
import com.garverel.webaxial.model.Abonnement;
import com.garverel.webdata.service.AbonnementService;
import com.garverel.webdata.service.ServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class AbonnementUpdateTask extends ThreadService {

    @Override
    public String getTaskName() {
        return "Mise à jour des abonnements";
    }

    @Override
    public void runTask() throws Exception {
        AbonnementService service = (AbonnementService) ServiceFactory.getInstance().create(AbonnementService.class);
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and the steps
        // below add and remove entries.
        List<Abonnement> abonnements = new ArrayList<>(Arrays.asList(service.getAbonnements(new LicenseStore().readLicense().getCode())));
        for (Abonnement ab : abonnements) {
            // The break adds a single AMQP entry however many matching Euronext subscriptions
            // exist; it carries fixed credentials and no end date.
            if (ab.getType().startsWith("IDT_RT_EURONEXT_SM_")) { // ajout automatique de l'abo AMQP si l'abo Euronext indices est présent
                Abonnement abonnement = new Abonnement("AMQP_RT_INDICES", "guest", "guest", null);
                abonnement.setMode(Abonnement.Mode.INVISIBLE);
                abonnements.add(abonnement);
                break;
            }
        }
        // Server VOLAT entries are dropped first so the only VOLAT kept is the one derived below,
        // which takes the end date of the first IDT_RT_EURONEXT_DM subscription.
        abonnements.removeIf(ab -> ab.getType().equals("VOLAT"));
        for (Abonnement ab : abonnements) {
            if (ab.getType().startsWith("IDT_RT_EURONEXT_DM")) { // ajout automatique de l'abo Volatilité
                Abonnement abonnement = new Abonnement("VOLAT", "", "", ab.getDateFin());
                abonnement.setMode(Abonnement.Mode.INVISIBLE);
                abonnements.add(abonnement);
                break;
            }
        }
        SubscriptionDao dao = new SubscriptionDao();
        // Tested after the derived entries are added, so the table is wiped only when nothing was
        // downloaded or derived, for example when the server sent only VOLAT entries.
        if (abonnements.isEmpty()) {
            dao.clearAll();
            logger.info("Aucun abonnement téléchargé");
            return;
        }
        List<Abonnement> dedoublons = deduplicateAbonnements(abonnements);
        // Snapshot of the local rows taken before any write; each processed type is removed from
        // it below, so what remains are types the server no longer sends.
        List<Abonnement> abonnements_locaux = dao.findAll();
        for (Abonnement abo : dedoublons) {
            Abonnement abonnement = dao.findByType(abo.getType());
            // Inactive entries are written here and a LicenseCheck is constructed for each of
            // them; they then also pass through the branch below.
            if (!isActive(abo)) { // abonnements résiliés ou expirés
                if (abonnement != null) {
                    dao.update(abo);
                } else {
                    dao.insert(abo);
                }
                new LicenseCheck();
            }
            if (!isIdtFeed(abo)) { // abonnements hors IDT
                if (abonnement != null) {
                    dao.update(abo);
                    logger.info("Abonnement " + abo.getType() + " mis à jour");
                } else {
                    dao.insert(abo);
                    logger.info("Abonnement " + abo.getType() + " ajouté");
                }
            } else {
                updateAbonnement(abo, abonnement, abonnements_locaux, dao);
            }
            abonnements_locaux.removeIf(abon -> abon.getType().equals(abo.getType())); // abonnement téléchargé
        }
        for (Abonnement abo : abonnements_locaux) {
            logger.info("Abonnement " + abo.getType() + " supprimé");
        }
        dao.deleteAll(abonnements_locaux); // abonnements supprimés sur le serveur
        SubscriptionDao.clearCache();
    }

    /**
     * Chooses the credentials stored for an IDT_ entry. Server credentials win and, on update, are
     * copied to every IDT_ row; otherwise a stored pair is carried over to the new row, so a
     * server entry with blank credentials keeps the username and password saved locally.
     */
    private void updateAbonnement(Abonnement abo, Abonnement abonnement, List<Abonnement> abonnements_locaux, SubscriptionDao abonnementDao) {
        if (hasCredentials(abo)) { // abonnement avec identifiants fournis par le serveur
            if (abonnement == null) {
                abonnementDao.insert(abo);
                logger.info("Abonnement " + abo.getType() + " ajouté avec credential server");
            } else {
                abonnementDao.update(abo);
                logger.info("Abonnement " + abo.getType() + " mis à jour avec credential server");
                abonnementDao.updateCredentialsByPrefix("IDT_", abo.getUsername(), abo.getPassword());
            }
        } else if (abonnement == null) {
            abonnementDao.insert(abo);
            logger.info("Abonnement " + abo.getType() + " ajouté sans credential server");
        } else if (hasCredentials(abonnement)) { // abonnement avec code
            abo.setUsername(abonnement.getUsername());
            abo.setPassword(abonnement.getPassword());
            abonnementDao.update(abo);
            logger.info("Abonnement " + abo.getType() + " mis à jour avec credential precedent reporté");
        } else {
            abonnementDao.update(abo);
            logger.info("Abonnement " + abo.getType() + " mis à jour en restant sans credential");
        }
    }

    /**
     * EXPIR_LICENCE is never active; types starting with AXIAL are active while their end date is
     * null or later than now; any other type is active.
     */
    private boolean isActive(Abonnement abo) {
        if ("EXPIR_LICENCE".equals(abo.getType())) {
            return false;
        } else if (abo.getType().startsWith("AXIAL")) {
            return abo.getDateFin() == null || abo.getDateFin().after(new Date());
        } else {
            return true;
        }
    }

    /**
     * The TreeMap keeps the last entry seen for each type and yields values sorted by type; FOREX
     * is dropped whenever IDT_RT_FOREX is present too.
     */
    private List<Abonnement> deduplicateAbonnements(List<Abonnement> abonnements) {
        Map<String, Abonnement> hashMap = new TreeMap<>();
        for (Abonnement abonnement : abonnements) {
            hashMap.put(abonnement.getType(), abonnement);
        }
        if (hashMap.containsKey("FOREX") && hashMap.containsKey("IDT_RT_FOREX")) {
            logger.info("Abonnement IDT_RT_FOREX prioritaire sur FOREX Plus feed ");
            hashMap.remove("FOREX");
        }
        return new ArrayList<>(hashMap.values());
    }

    /**
     * Both fields need a non-whitespace character; a username with a blank password counts as no
     * credentials.
     */
    private boolean hasCredentials(Abonnement abonnement) {
        return StringUtils.isNotBlank(abonnement.getUsername()) && StringUtils.isNotBlank(abonnement.getPassword());
    }

    private boolean isIdtFeed(Abonnement abo) {
        return abo.getType().startsWith("IDT_");
    }
}
