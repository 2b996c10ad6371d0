/*
 * Holds a member's name, status, gender, picture URI and age, built either from a name alone or
 * from a JSON object, and turned back into JSON by toJson. The JSON constructor requires "name"
 * and treats every other key as optional. Gender travels as a one-letter code that the nested
 * Gender enum maps both ways, so toJson output can be read back by the JSON constructor. equals
 * and hashCode both use all five fields.
 */
package galnofen.android.membership;

import android.net.Uri;

import java.util.HashMap;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberProfile {

    public MemberProfile(String name){
        setName(name);
    }

    protected MemberProfile(JSONObject json) throws JSONException, GalnofenException {
        // A missing name is the one hard failure; any other key may be absent.
        if (!json.has("name")) {
            throw ExceptionManager.newException(InvalidProfileException.class, "Member profile does not have a name");
        }
        name = json.getString("name");
        status = JsonHelper.traverse(json, "status").asString(null);
        String genderStr = JsonHelper.traverse(json, "gender").asString(null);
        if (genderStr != null) {
            try {
                // Only the IllegalArgumentException from an unknown code is swallowed, which
                // leaves gender null; for example "f" gives Female and "x" leaves it null.
                gender = Gender.valToEnum(genderStr);
            } catch (IllegalArgumentException  e) {}
        }
        String pictStr =  JsonHelper.traverse(json, "pictUrl").asString(null);
        if (pictStr != null)
            pictUrl = Uri.parse(pictStr);

        // optInt yields 0 when "age" is missing or cannot be read as a number.
        age = json.optInt("age");
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		MemberProfile that = (MemberProfile) o;

		if (age != that.age) {
			return false;
		}
		if (gender != that.gender) {
			return false;
		}
		if (!name.equals(that.name)) {
			return false;
		}
		if (pictUrl != null ? !pictUrl.equals(that.pictUrl)
				: that.pictUrl != null) {
			return false;
		}
		if (status != null ? !status.equals(that.status) : that.status != null) {
			return false;
		}

		return true;
	}

	public int getAge() {
		return age;
	}

	public MemberProfile.Gender getGender() {
		return gender;
	}

	public String getName() {
		return name;
	}

	public Uri getPictUrl() {
		return pictUrl;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public int hashCode() {
		// For name "a" with every other field null or 0 the running value goes 97, 3007, 93217,
		// 2889727 and ends at 89581537.
		int result = name.hashCode();
		result = 31 * result + (status != null ? status.hashCode() : 0);
		result = 31 * result + (gender != null ? gender.hashCode() : 0);
		result = 31 * result + age;
		result = 31 * result + (pictUrl != null ? pictUrl.hashCode() : 0);
		return result;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setName(java.lang.String name) {
		this.name = name;
	}

	public void setPictUrl(Uri pictUrl) {
		this.pictUrl = pictUrl;
	}

	public void setStatus(java.lang.String status) {
		this.status = status;
	}

	public JSONObject toJson() throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", getName());
		map.put("status", getStatus());
		// Writes the short code rather than the enum name, so the JSON constructor can parse it
		// back.
		map.put("gender",gender != null? gender.val : null);
		map.put("pictUrl",
				pictUrl != null ? pictUrl.toString() : null);
		map.put("age", getAge());
		return new JSONObject(map);
	}

	private java.lang.String name;

	private java.lang.String status;

	private Gender gender;

	private Uri pictUrl;

	private int age;

	public enum Gender {
		Male("m"), Female(
				"f"), Other(
				"o");

		private final String val;

		private Gender(String val) {
			this.val = val;
		}
		/**
		 * Scans the three constants comparing codes; a code that matches none throws
		 * IllegalArgumentException.
		 */
		private static Gender valToEnum(String skey) throws IllegalArgumentException{
			for(Gender g:Gender.values()){
				if(skey.equals(g.val)){
					return g;
				}
			}
			throw new IllegalArgumentException(skey+" is not a constant in "+Gender.class.getName());
		}
	}
}
