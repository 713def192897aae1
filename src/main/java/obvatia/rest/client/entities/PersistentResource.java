package obvatia.rest.client.entities;

import obvatia.bl.PersistentObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Base of the resources sent to the workstation client: the ID and the audit columns of the
 * persistent object P it maps. The timestamp travels as an ISO local date-time with all its
 * fractional digits, so that it comes back equal to the stored one for the optimistic lock check.
 */
public abstract class PersistentResource<P extends PersistentObject> {

	private long id;
	private long systemUserID;
	@JsonSerialize(using = TimestampSerializer.class)
	@JsonDeserialize(using = TimestampDeserializer.class)
	private Timestamp timestamp;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSystemUserID() {
		return this.systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The persistent object class, read from the type argument of the resource's superclass.
	 */
	@JsonIgnore
	@SuppressWarnings("unchecked")
	public Class<P> getGenericClass() {
		// Index 0 is the type argument of the direct superclass. For example, BusinessUnitResource
		// gives BusinessUnit and CustomerResource gives Customer. A subclass whose own superclass
		// is not parameterized makes this cast throw ClassCastException.
		return (Class<P>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public static class TimestampSerializer extends JsonSerializer<Timestamp> {
		@Override
		public void serialize(Timestamp value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
			// No zone or offset is written. LocalDateTime.toString leaves out zero seconds and
			// trailing zero fraction groups, and LocalDateTime.parse accepts each of these shorter
			// forms on the way back.
			gen.writeString(value.toLocalDateTime().toString());
		}
	}

	public static class TimestampDeserializer extends JsonDeserializer<Timestamp> {
		@Override
		public Timestamp deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			String text = p.getValueAsString();
			// A null or empty text gives a null timestamp. Any other text not in ISO local
			// date-time form makes parse throw DateTimeParseException.
			return text == null || text.isEmpty() ? null : Timestamp.valueOf(LocalDateTime.parse(text));
		}
	}

}
