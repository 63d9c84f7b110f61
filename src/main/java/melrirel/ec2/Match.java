/*
 * Holds a value key made of three team ids and a round id, which MatchTableStore uses to build
 * sets and maps of matches. Equality is positional, so the order of the teams matters.
 */
package melrirel.ec2;

public class Match {

    private int team1_id;
    private int team2_id;
    private int team3_id;
    private int round_id;
    
    public Match(int team1_id, int team2_id, int team3_id, int round) {
        this.team1_id = team1_id;
        this.team2_id = team2_id;
        this.team3_id = team3_id;
        this.round_id = round;
    }
    
    public int getTeam1Id() {
        return team1_id;
    }
    
    public int getTeam2Id() {
        return team2_id;
    }

    public int getTeam3Id() {
        return team3_id;
    }

    public int getRoundId() {
        return round_id;
    }

    /**
     * Folds round_id, then the three team ids, with multiplier 31. Swapping two team ids usually
     * changes the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + round_id;
        result = prime * result + team1_id;
        result = prime * result + team2_id;
        result = prime * result + team3_id;
        return result;
    }

    /**
     * Requires the exact same class and equal values in all four fields by position. For example,
     * Match(1,2,3,r) is not equal to Match(2,1,3,r).
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Match other = (Match) obj;
        if (round_id != other.round_id)
            return false;
        if (team1_id != other.team1_id)
            return false;
        if (team2_id != other.team2_id)
            return false;
        if (team3_id != other.team3_id)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Match [team1_id=" + team1_id + ", team2_id=" + team2_id + ", team3_id=" + team3_id + ", round_id=" + round_id + "]";
    }
}
