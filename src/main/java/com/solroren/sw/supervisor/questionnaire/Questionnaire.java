/*
 * Holds a questionnaire's ordered section list and walks it forward and back while tracking the
 * visited path. load reads the sections from the database and appends a final section. get and
 * canMove drive the navigation. Moving forward needs the current section to be valid, and it skips
 * inaccessible sections along with their deeper-level children, dropping them from the visited
 * path. Moving back returns to the last section left on that path. A map from item id to rule
 * description is filled from the failed final rules.
 */
package com.solroren.sw.supervisor.questionnaire;

import com.solroren.sw.SWE.questionnaire.summary_rules.FinalRulesValidator;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Questionnaire {
    public final String mDocumentId; // document id
    private final String mResponseId; // response id
    private final String mName; // questionnaire name

    private final List<Section> mSectionList;
    private final HashMap<String, SectionItem> mSectionItemsMap;

    private final HashMap<String, Section> mSectionsMap;
    public final HashMap<String, String> mIRMap;

    private Section mCurrentSection = null;
    private final List<Section> mVisitedSections;

    public Questionnaire(String documentId, String responseId, String name) {
        mDocumentId = documentId;
        mResponseId = responseId;
        mName = name;
        mSectionList = new LinkedList<Section>();
        mSectionItemsMap = new HashMap<>();
        mSectionsMap = new HashMap<>();
        mIRMap = new HashMap<>();
        mVisitedSections = new LinkedList<Section>();
    }

    /**
     * Each call appends to the list; the FinalSection added here sits last, which canMoveNext
     * relies on.
     */
    public void load() {
        QDbReader<Section> reader = new QDbReader<>();
        mSectionList.addAll(reader.load(mDocumentId, Section.getInstance(), this));
        mSectionList.add(new FinalSection(this));
    }

    /**
     * The map is cleared first; when two rules share an item id, the later rule's description
     * wins.
     */
    public void setIRList(List<FinalRulesValidator.InvalideRule> invalideRuleList) {
        mIRMap.clear();
        for(FinalRulesValidator.InvalideRule rule : invalideRuleList) {
            mIRMap.put(rule.itemId, rule.getDescription()); 
        }
    }

    public HashMap<String, Section> getSectionsMap() {
        return mSectionsMap;
    }

    protected String getResponseId() {
        return mResponseId;
    }

    public String getName() {
        return mName;
    }

    public void destroy() {
        mSectionList.clear();
        mSectionItemsMap.clear();
        mVisitedSections.clear();
    }

    // ------------------------------------

    public int getVisitedSectionsSize() {
        return mVisitedSections.size();
    }

    /**
     * Only -1 and 1 are accepted; any other value throws InvalidParameterException.
     */
    public boolean canMove(int direction) {
        boolean retVal = false;
        switch (direction) {
        case -1:
            retVal = canMovePrev();
            break;
        case 1:
            retVal = canMoveNext();
            break;
        default:
            throw new InvalidParameterException();
        }
        return retVal;
    }

    /**
     * -2, 0 and 1 all move forward, and -1 moves back; any other value throws
     * InvalidParameterException.
     */
    public Section get(int direction) {
        Section retVal = null;
        switch (direction) {
        case -1:
            retVal = getPrev();
            break;
        case -2:
        case 0:
        case 1:
            retVal = getNext();
            break;
        default:
            throw new InvalidParameterException();
        }
        return retVal;
    }

    public Section getSection(String id) {
        return mSectionsMap.get(id);
    }

    // ------------------------------------

    protected boolean canMoveNext() {
        Section next = calcNext();
        return next != null && mSectionList.indexOf(next) < (mSectionList.size() - 1);
    }

    public boolean isCurrentSectionValid() {
        return mCurrentSection.isValid();
    }

    public void updateCurrentSection() {
         mCurrentSection.updateAppearence();
    }

    // ------------------------------------
    protected Section getNext() {
        
        // An invalid current section is kept, so the same section is returned again. When there is
        // no current section, calcNext picks the start.
        if (mCurrentSection == null || mCurrentSection.isValid()) {
            mCurrentSection = calcNext();
            if (mCurrentSection != null) {
                mVisitedSections.add(mCurrentSection);
            }
        }

        // The data set is re-queried and the appearance updated even when the section did not
        // change; responses are rewritten only for non-table sections.
        if (mCurrentSection != null) {
            mCurrentSection.requeryDataSet();
            mCurrentSection.updateAppearence();
            if (!mCurrentSection.isTable()) {
                mCurrentSection.rewriteResponses();
            }
        }
                  
        return mCurrentSection;
    }

    /**
     * Scans forward from the current section for the first accessible one. For example, with
     * sections A1, B1, C2 and D1 (level after the letter), current A and inaccessible B, the scan
     * skips B and its child C and returns D. With no current section, the first section is
     * returned only while nothing has been visited.
     */
    protected Section calcNext() {
        Section retVal = null;
        if (mSectionList.size() > 0) {
            if (mCurrentSection != null) {
                int ixd = mSectionList.indexOf(mCurrentSection) + 1;
                while (ixd < mSectionList.size()) {
                    Section section = mSectionList.get(ixd);
                    if (section.isAccessible()) {
                        retVal = section;
                        break;
                    }
                    ixd = skipChildren(ixd + 1, section.getLevel());
                    mVisitedSections.remove(section);
                }
            } else if (mVisitedSections.size() == 0) {
                retVal = mSectionList.get(0);
            }
        }
        return retVal;
    }

    /**
     * Returns the first index at or after ixd whose level is at or below the given level, or the
     * list size. Each deeper section passed over is removed from the visited path.
     */
    private int skipChildren(int ixd, int level) {
        int retIxd = ixd;
        while (retIxd < mSectionList.size()) {
            Section s = mSectionList.get(retIxd);
            if (s.getLevel() <= level) {
                break;
            }
            mVisitedSections.remove(s);
            retIxd++;
        }
        return retIxd;
    }

    /**
     * Looks at the last visited section without removing the current one. Returns false when
     * nothing has been visited or that section is first in the list.
     */
    protected boolean canMovePrev() {
        Section prev = calcPrev();
        return prev != null && mSectionList.indexOf(prev) > 0;
    }

    /**
     * Drops the current section from the visited path and makes the new last visited section
     * current. No validity check is made when moving back.
     */
    protected Section getPrev() {
        mVisitedSections.remove(mCurrentSection);
        mCurrentSection = calcPrev();
        if(mCurrentSection != null) {
            mCurrentSection.updateAppearence();
        }
        return mCurrentSection;
    }

    protected Section calcPrev() {
        Section retVal = null;
        final int size = mVisitedSections.size();
        if (size > 0) {
            retVal = mVisitedSections.get(size - 1);
        }
        return retVal;
    }

    protected HashMap<String, SectionItem> getSectionItemsMap() {
        return mSectionItemsMap;
    }

}
