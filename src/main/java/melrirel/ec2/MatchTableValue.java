/*
 * Carries one match's outcome as it is written back to the match table: the three final bankrolls,
 * the status, the storage keys of the hand log, error log and per-team dump files, the completion
 * time and the worker that ran it. All fields are public and mutable; RunMatches.finishMatch fills
 * a no-argument instance field by field and passes it to MatchTableStore.updateMatch. equals and
 * hashCode work from the same eight fields, so two values that compare equal always hash alike.
 */
package melrirel.ec2;

import java.sql.Timestamp;

public class MatchTableValue {
    /**
     * Final bankroll of the seat-1 player, read from the table after play; seats 2 and 3 follow
     * the same rule.
     */
    public int team1Bankroll;
    public int team2Bankroll;
    public int team3Bankroll;
    public MatchTableStore.Status status;
    public String handlog; // keeps track of where in s3 the log file is
    public String errorlog; // keeps track of where in s3 the error file is
    /**
     * Set to the wall-clock time at which finishMatch builds the value.
     */
    public Timestamp completed;
    /**
     * Identifier of the worker instance that ran the match, the same string it passes when
     * claiming locks.
     */
    public String worker_id;
    public String dumpTeam1; // keeps track of where in s3 team1's dump file is
    public String dumpTeam2; // keeps track of where in s3 team2's dump file is
    public String dumpTeam3; // keeps track of where in s3 team3's dump file is

    @Override
    public String toString() {
	return "MatchTableValue [team1Bankroll=" + team1Bankroll
		+ ", team2Bankroll=" + team2Bankroll + ", team3Bankroll="
		+ team3Bankroll + ", status=" + status + ", handlog="
		+ handlog + ", errorlog=" + errorlog + ", completed="
		+ completed + ", worker_id=" + worker_id + "]";
    }
    
    /**
     * Leaves every field at its default (zero bankrolls, null references) so callers can assign
     * only what they know.
     */
    public MatchTableValue() {
	
    }
    
    public MatchTableValue(int team1Bankroll, int team2Bankroll,
	    int team3Bankroll, MatchTableStore.Status status, String handlog, String errorlog,
	    String dumpTeam1, String dumpTeam2, String dumpTeam3,
	    Timestamp completed, String workerid) {
	super();
	this.team1Bankroll = team1Bankroll;
	this.team2Bankroll = team2Bankroll;
	this.team3Bankroll = team3Bankroll;
	this.status = status;
	this.handlog = handlog;
	this.errorlog = errorlog;
	this.dumpTeam1 = dumpTeam1;
	this.dumpTeam2 = dumpTeam2;
	this.dumpTeam3 = dumpTeam3;
	this.completed = completed;
	this.worker_id = workerid;
    }

    @Override
    public int hashCode() {
	// Standard 31-multiplier accumulation; a null reference contributes 0, so null fields never
	// throw here.
	final int prime = 31;
	int result = 1;
	result = prime * result
		+ ((completed == null) ? 0 : completed.hashCode());
	result = prime * result
		+ ((errorlog == null) ? 0 : errorlog.hashCode());
	result = prime * result
		+ ((handlog == null) ? 0 : handlog.hashCode());
	result = prime * result + ((status == null) ? 0 : status.hashCode());
	result = prime * result + team1Bankroll;
	result = prime * result + team2Bankroll;
	result = prime * result + team3Bankroll;
	result = prime * result
		+ ((worker_id == null) ? 0 : worker_id.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	MatchTableValue other = (MatchTableValue) obj;
	// Each reference field is compared null-safely: two nulls match, while null against non-null
	// does not.
	if (completed == null) {
	    if (other.completed != null)
		return false;
	} else if (!completed.equals(other.completed))
	    return false;
	if (errorlog == null) {
	    if (other.errorlog != null)
		return false;
	} else if (!errorlog.equals(other.errorlog))
	    return false;
	if (handlog == null) {
	    if (other.handlog != null)
		return false;
	} else if (!handlog.equals(other.handlog))
	    return false;
	// status is an enum, so identity comparison is enough.
	if (status != other.status)
	    return false;
	if (team1Bankroll != other.team1Bankroll)
	    return false;
	if (team2Bankroll != other.team2Bankroll)
	    return false;
	if (team3Bankroll != other.team3Bankroll)
	    return false;
	if (worker_id == null) {
	    if (other.worker_id != null)
		return false;
	} else if (!worker_id.equals(other.worker_id))
	    return false;
	return true;
    }

    
}
