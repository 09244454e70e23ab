/*
 * Stand-in for the sibling services of daSiitFrameService (daSiitBaseService, daSiitToolService, daSiitFormService,
 * siitjbpmService, daSiitAppService, daSiitBorrowService, daSiitCamsService, daSiitScanService, daSiitServiceService)
 * and for its file server (/filecenter/uploadFile, /filecenter/downFile), all in one web application.
 * Start: java -jar stubs/target/wfw-stubs.jar --server.port=18080
 */
package stub;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class StubApplication {
	public static void main(String[] args) {
		SpringApplication.run(StubApplication.class, args);
	}
}
